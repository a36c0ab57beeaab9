/*
 * Robolectric tests for the form that reports a sighting of a missing person, reached through
 * openSpotted from the person's card and details. One test fills every field, including a date
 * chosen in the picker, and checks the saved LocationSpotted record and the person's status change
 * to "seen". Another submits, goes offline and rotates, then checks the status still changed. A
 * third submits empty fields and expects four errors and nothing saved. The last two install fake
 * crop apps and exercise the photo step: once with no picture, and once choosing the second crop
 * app from a chooser after a gallery pick.
 */
package com.dornevex.turase2.fragment;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SpottedFragmentTest extends AppTest {

    /** From the app's start, through the person's card and details, to the sighting form. */
    private static View openSpotted(MainActivity main, String name) {
        // The first card must be the person just created, or the flow would open another record;
        // the assert fails early if something else is listed first.
        View first = card(main.findViewById(R.id.rv_missing_list), 0);
        assertEquals(name, text(first, R.id.item_text));
        first.performClick();
        waitFor("details", () -> current(main) instanceof MissingDetailsFragment);
        current(main).getView().findViewById(R.id.btn_spotted).performClick();
        // Waits for the view too, since the fragment can be current before its view is created.
        waitFor("spotted", () -> current(main) instanceof SpottedFragment && current(main).getView() != null);
        return current(main).getView();
    }

    @Test
    public void reportsASightingOnThePickedDateAndMarksThePersonSeen() throws Exception {
        String name = unique("Spot ");
        String id = createPerson(name, "missing");
        MainActivity main = startMain(null);
        View root = openSpotted(main, name);
        assertEquals(name, text(root, R.id.item_text));
        assertEquals("Spotted: " + name, String.valueOf(main.getSupportActionBar().getTitle()));

        String informant = unique("Informant ");
        type(root, R.id.et_contact_name, informant);
        type(root, R.id.et_contact_number, "555-0199");
        type(root, R.id.et_location, "Bus terminal");
        root.findViewById(R.id.et_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2026, 0, 5) is 5 January 2026, shown as "January
        // 05, 2026" once confirmed.
        picker.updateDate(2026, 0, 5);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("January 05, 2026", text(root, R.id.et_date));

        root.findViewById(R.id.btn_submit).performClick();
        waitFor("posted", () -> "Post success!".equals(ShadowToast.getTextOfLatestToast()));

        // Queries LocationSpotted for records with this person's id and takes the first; a fresh
        // unique person has only the one just posted.
        JSONObject sighting = find("LocationSpotted", new JSONObject().put("personObjectId", id)).getJSONArray("results").getJSONObject(0);
        assertEquals(informant, sighting.getString("informantName"));
        assertEquals("Bus terminal", sighting.getString("address"));
        // The stored date is an ISO string in UTC, so it is parsed as UTC and then printed as a
        // day in the JVM's default zone; the check expects the picked day to survive that
        // conversion.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-01-05", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                .format(iso.parse(sighting.getJSONObject("dateSpotted").getString("iso"))));
        // The person was created as "missing", so "seen" here shows that submitting also updated
        // the person.
        assertEquals("seen", rest("GET", "classes/MissingPerson/" + id, null).getString("status"));
    }

    @Test
    public void rotatingWhileTheSightingIsSavedStillMarksThePersonSeen() throws Exception {
        String name = unique("Turn ");
        String id = createPerson(name, "missing");
        MainActivity main = startMain(null);
        View root = openSpotted(main, name);
        type(root, R.id.et_contact_name, "Lee");
        type(root, R.id.et_contact_number, "555-0142");
        type(root, R.id.et_location, "Pier");
        // The date is typed in the picker's text format instead of going through the picker.
        type(root, R.id.et_date, "January 05, 2026");
        root.findViewById(R.id.btn_submit).performClick();
        // Offline by then, so the new Home screen loads nothing and leaves the dialog to the save.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        rotateUntilAnswered(main);
        // Read from the server after rotation, so it holds only if the save finished despite the
        // recreated activity.
        assertEquals("seen", rest("GET", "classes/MissingPerson/" + id, null).getString("status"));
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSaved() throws Exception {
        String name = unique("Empty ");
        String id = createPerson(name, "missing");
        View root = openSpotted(startMain(null), name);

        // Submitting with every field blank must set an error on each of the four inputs.
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Contact name cannot be empty!", error(root, R.id.et_contact_name).toString());
        assertEquals("Contact number cannot be empty!", error(root, R.id.et_contact_number).toString());
        assertEquals("Last date seen cannot be empty!", error(root, R.id.et_date).toString());
        assertEquals("Last location seen cannot be empty!", error(root, R.id.et_location).toString());
        // Zero results for this person proves that validation stopped the save.
        assertEquals(0, find("LocationSpotted", new JSONObject().put("personObjectId", id)).getJSONArray("results").length());
    }

    @Test
    public void photoStepWithoutAPictureKeepsTheFormAndTheGalleryPhoto() throws Exception {
        // Two crop apps are installed so that more than one can handle the crop.
        installCropApp("com.example.cropone");
        installCropApp("com.example.croptwo");
        String name = unique("Cam ");
        createPerson(name, "missing");
        MainActivity main = startMain(null);
        photoStepWithoutAPicture(main, openSpotted(main, name));
    }

    @Test
    public void severalCropAppsAreOfferedInAChooser() throws Exception {
        installCropApp("com.example.cropone");
        ComponentName second = installCropApp("com.example.croptwo");
        String name = unique("Crop ");
        createPerson(name, "missing");
        MainActivity main = startMain(null);
        View root = openSpotted(main, name);

        root.findViewById(R.id.missing_image).performClick();
        // The negative button leads to the gallery, as the ACTION_PICK check below shows.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The picked file URI is passed as the gallery's result, and the returned intent is the
        // one the form launched.
        Intent gallery = answer(main, new Intent().setData(Uri.parse("file:///sdcard/picked.jpg")));
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        // Each installed crop app gives one row, so two apps give two, and row 1 is labelled with
        // the second app's package name.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("com.example.croptwo", text(row, R.id.item_text));
        shadowOf(rows).performItemClick(1);
        // After row 1 is picked, the crop intent must target the second app and carry the URI
        // chosen in the gallery.
        Intent crop = answer(main, croppedPicture());
        assertEquals(second, crop.getComponent());
        assertEquals(Uri.parse("file:///sdcard/picked.jpg"), crop.getData());
    }
}
