/*
 * Robolectric tests for the settings screen of MainActivity. The first test flips both switches
 * and the metric option, then checks three things: the sample label, the values read back through
 * a fresh TuraseSettings, and the restored states after leaving for Home and reopening. It then
 * submits the change-password dialog and expects a confirmation message and a mail entry in
 * stubs/mails.jsonl. The second test submits the same reset and hands the activity to
 * rotateUntilAnswered. Both tests start from createUser(2) and use the shared AppTest helpers.
 */
package com.dornevex.turase2.fragment;

import android.view.View;
import android.widget.CompoundButton;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.model.TuraseSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends AppTest {

    /**
     * Opens section 2 and waits until the current fragment is a SettingsFragment whose view
     * exists, because the view is only there once the fragment is attached; callers look up
     * widgets in the returned view.
     */
    private static View openSettings(MainActivity main) {
        openSection(main, 2);
        waitFor("settings", () -> current(main) instanceof SettingsFragment && current(main).getView() != null);
        return current(main).getView();
    }

    @Test
    public void choicesPersistAndChangePasswordSendsTheResetMail() throws Exception {
        String email = createUser(2);
        MainActivity main = startMain(null);
        View root = openSettings(main);

        // Each click toggles once, and the asserts below expect true, so the fresh user's switches
        // start unchecked.
        root.findViewById(R.id.switch_notification).performClick();
        root.findViewById(R.id.switch_inc_found).performClick();
        root.findViewById(R.id.rb_metric).performClick();
        assertEquals(main.getString(R.string.settings_lbl_measurement_metric), text(root, R.id.lbl_measurement_sample));
        // A new TuraseSettings reads stored values, so these checks show that the clicks were
        // saved and not only displayed.
        TuraseSettings settings = new TuraseSettings(main);
        assertTrue(settings.getNotificationStatus());
        assertTrue(settings.getIncFoundStatus());
        assertEquals("metric", settings.getMeasurementChoice());

        // Going to Home and back rebuilds the fragment, so the checked states below must come from
        // storage.
        openSection(main, 0);
        waitFor("home", () -> shown(main, HomeFragment.class));
        View again = openSettings(main);
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_notification)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_inc_found)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.rb_metric)).isChecked());

        again.findViewById(R.id.change_pw_parent).performClick();
        // The title view is looked up first and its root is taken, giving the dialog's whole view
        // tree for the lookups that follow.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.lbl_title).getRootView();
        assertEquals("Change Password", text(dialog, R.id.lbl_title));
        type(dialog, R.id.et_email, email);
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("An email was successfully sent with password reset instructions to " + email + ".", dialogMessage());
        // The mail log is read relative to the working directory and searched for the JSON "to"
        // field with this address.
        assertTrue(new String(Files.readAllBytes(Paths.get("stubs/mails.jsonl")), "UTF-8").contains("\"to\":\"" + email + "\""));
    }

    @Test
    public void rotatingBeforeTheResetIsAnsweredKeepsTheAppRunning() throws Exception {
        String email = createUser(2);
        MainActivity main = startMain(email);
        openSettings(main).findViewById(R.id.change_pw_parent).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.lbl_title).getRootView();
        type(dialog, R.id.et_email, email);
        dialog.findViewById(R.id.btn_submit).performClick();
        // There is no assertion after this call; the test passes when rotateUntilAnswered returns
        // without failing while the reset request is pending.
        rotateUntilAnswered(main);
    }
}
