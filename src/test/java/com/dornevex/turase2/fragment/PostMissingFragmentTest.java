/*
 * Tests PostMissingFragment, drawer section 3, which posts a missing person with a photo. The
 * photo goes through a camera step and then a crop step, and a crop app installed by the test
 * answers the crop intent. Submissions are read back from the server with find(). The tests cover
 * unit conversion, the order of the checks, posting without an account, and rotating during the
 * save. openPost, fill and takePhoto are the shared steps.
 */
package com.dornevex.turase2.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.activity.RegistrationActivity;
import com.dornevex.turase2.model.TuraseSettings;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostMissingFragmentTest extends AppTest {

    private static View openPost(MainActivity main) {
        openSection(main, 3);
        waitFor("post missing", () -> current(main) instanceof PostMissingFragment && current(main).getView() != null);
        return current(main).getView();
    }

    private static void fill(View root, String name) {
        type(root, R.id.et_name, name);
        type(root, R.id.et_age, "12");
        type(root, R.id.et_height, "183");
        type(root, R.id.et_weight, "70");
        type(root, R.id.et_last_location, "Market");
        type(root, R.id.et_description, "blue cap");
    }

    /** A photo from a camera that returns no data URI, through the one crop app. */
    private static void takePhoto(MainActivity main, View root) {
        root.findViewById(R.id.missing_image).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The camera answer carries no data, and the crop answer then supplies the picture.
        answer(main, null);
        answer(main, croppedPicture());
    }

    @Test
    public void postsAPersonWithACroppedPhotoStoringMetricInputAsFeetAndLbs() throws Exception {
        // installCropApp returns the component of the app it installed, which the crop intent is
        // checked against.
        ComponentName crop = installCropApp("com.example.crop");
        new TuraseSettings(RuntimeEnvironment.getApplication()).saveMeasurementChoice("metric");
        MainActivity main = startMain(createUser(2));
        View root = openPost(main);
        assertEquals("cm", text(root, R.id.lbl_height));
        assertEquals("kg", text(root, R.id.lbl_weight));

        root.findViewById(R.id.missing_image).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // This camera result carries a file URI, unlike the null result in takePhoto.
        Intent camera = answer(main, new Intent().setData(Uri.parse("file:///sdcard/shot.jpg")));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(crop, answer(main, croppedPicture()).getComponent());

        // fill enters 183 for height and 70 for weight, read as cm and kg here because of the
        // metric setting.
        String name = unique("Post ");
        fill(root, name);
        root.findViewById(R.id.btn_submit).performClick();
        waitFor("posted", () -> "Post success!".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject person = find("MissingPerson", new JSONObject().put("name", name)).getJSONArray("results").getJSONObject(0);
        // The values are stored in feet and pounds whatever the display units: 183 cm / 30.48 =
        // 6.004 ft, and 70 kg × 2.20462 ≈ 154.32 lb.
        assertEquals(6.004, person.getDouble("height"), 0.001);
        assertEquals(154.32, person.getDouble("weight"), 0.01);
        assertEquals(12, person.getInt("age"));
        assertEquals("missing", person.getString("status"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), person.getString("createdBy"));
        // The cropped photo is uploaded as a .png file.
        assertTrue(person.getJSONObject("profilePic").getString("name").endsWith(".png"));
        waitFor("home", () -> current(main) instanceof HomeFragment);
    }

    @Test
    public void photoStepWithoutAPictureKeepsTheFormAndTheGalleryPhoto() throws Exception {
        // Two crop apps are installed, so the photo step has more than one crop app to choose
        // from.
        installCropApp("com.example.cropone");
        installCropApp("com.example.croptwo");
        MainActivity main = startMain(createUser(2));
        photoStepWithoutAPicture(main, openPost(main));
    }

    @Test
    public void afterRegisterIsLeftASubmitWithoutAnAccountAsksAgain() throws Exception {
        installCropApp("com.example.crop");
        MainActivity main = startMain(null);
        View root = openPost(main);
        // A logged-out user gets the account prompt as soon as the section opens; its positive
        // button starts RegistrationActivity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After coming back from registration still logged out, the form can be filled but
        // submitting asks again.
        takePhoto(main, root);
        fill(root, unique("Anon "));
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Posting missing persons needs an account registration.", dialogMessage());
    }

    @Test
    public void rotatingWhileThePostIsSavedStillSavesIt() throws Exception {
        installCropApp("com.example.crop");
        MainActivity main = startMain(createUser(2));
        View root = openPost(main);
        takePhoto(main, root);
        String name = unique("Turn ");
        fill(root, name);
        root.findViewById(R.id.btn_submit).performClick();
        // The person is saved exactly once even though the activity is rotated while the save
        // runs.
        rotateUntilAnswered(main);
        assertEquals(1, find("MissingPerson", new JSONObject().put("name", name)).getJSONArray("results").length());
    }

    @Test
    public void emptyFieldsThenAMissingPictureStopThePost() throws Exception {
        MainActivity main = startMain(createUser(2));
        View root = openPost(main);
        // Without the metric setting, the height label shows feet.
        assertEquals("feet", text(root, R.id.lbl_height));

        // The empty-field check runs before the picture check, so each toast appears only once the
        // earlier check passes.
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill out the required fields.", ShadowToast.getTextOfLatestToast());
        fill(root, "No Picture");
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Picture of the missing person is required.", ShadowToast.getTextOfLatestToast());
    }
}
