/*
 * Tests EditProfileFragment, which is opened as drawer section 1 in MainActivity. The form should
 * be filled from the logged-in user, save only when something changed, survive a rotation during
 * the save and, when no one is logged in, send the user back home. Saved values are read back
 * through the REST helpers in AppTest.
 */
package com.dornevex.turase2.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EditProfileFragmentTest extends AppTest {

    private static View openEditProfile(MainActivity main) {
        openSection(main, 1);
        // Waiting for getView as well avoids reading a fragment whose views are not created yet.
        waitFor("edit profile", () -> current(main) instanceof EditProfileFragment && current(main).getView() != null);
        return current(main).getView();
    }

    @Test
    public void prefilledFormSavesChangesAndSaysWhenNothingChanged() throws Exception {
        String email = createUser(2);
        MainActivity main = startMain(email);
        View root = openEditProfile(main);
        // Ana, Cruz, female and Japan are the profile that createUser gives the account.
        assertEquals("Ana", text(root, R.id.et_fname));
        assertEquals("Cruz", text(root, R.id.et_lname));
        assertEquals(email, text(root, R.id.et_email));
        assertTrue(((CompoundButton) root.findViewById(R.id.rb_female)).isChecked());
        assertEquals("Japan", ((Spinner) root.findViewById(R.id.spinner_country)).getSelectedItem());

        root.findViewById(R.id.btn_save).performClick();
        // Saving an unchanged form only shows a toast, and no save is awaited.
        assertEquals("Nothing to update.", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_lname, "Reyes");
        root.findViewById(R.id.btn_save).performClick();
        waitFor("saved", () -> "Update profile success!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = user(email);
        assertEquals("Reyes", user.getString("lastname"));
        waitFor("home", () -> current(main) instanceof HomeFragment);
    }

    @Test
    public void userWithNoGenderCanEditAndRotateBeforeTheSaveEnds() throws Exception {
        String email = createUser(2);
        String id = user(email).getString("objectId");
        // The REST Delete operation removes the gender field, so the form opens for a user with no
        // gender stored.
        rest("PUT", "users/" + id, new JSONObject().put("gender", new JSONObject().put("__op", "Delete")));
        MainActivity main = startMain(email);
        View root = openEditProfile(main);
        // Even with no gender stored, the female button is checked.
        assertTrue(((CompoundButton) root.findViewById(R.id.rb_female)).isChecked());

        type(root, R.id.et_lname, "Reyes");
        root.findViewById(R.id.btn_save).performClick();
        // Rotating while the save runs must not lose it: the new last name is on the server
        // afterwards.
        rotateUntilAnswered(main);
        assertEquals("Reyes", user(email).getString("lastname"));
    }

    @Test
    public void loggedOutUserIsAskedToRegisterOrLogInOnProfileAndPost() throws Exception {
        MainActivity main = startMain(null);
        // Sections 1 (Edit Profile) and 3 (Post Missing) show the same prompt to a logged-out
        // user, and the neutral button returns to Home.
        for (int section : new int[]{1, 3}) {
            openSection(main, section);
            assertEquals("Posting missing persons needs an account registration.", dialogMessage());
            clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
            waitFor("home", () -> shown(main, HomeFragment.class));
        }
    }
}
