/*
 * Drives LoginActivity under Robolectric against the Parse server and stubs set up by AppTest, one
 * test per path out of the screen. The paths are first start, cached session, unreachable server,
 * sign in, password reset and skip. Each test builds its own data with unique names so earlier
 * rows do not change what is found. Slow work is awaited through waitFor, and dialogs are read and
 * answered through the shared dialogMessage and clickDialogButton helpers.
 */
package com.dornevex.turase2.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;
import com.dornevex.turase2.data.GeekConstants;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void startupMakesFoldersRemovesDuplicateAvatarsPinsPersonsAndShowsTheForm() throws Exception {
        // The person is created before the activity starts so that startup has something to pin
        // locally.
        String personId = createPerson(unique("Start "), "missing");
        File avatars = new File(GeekConstants.PROFILE_PIC_DIRECTORY);
        avatars.mkdirs();
        // a.png and b.png get the same bytes and c.png different bytes, so only one duplicate pair
        // exists.
        byte[] picture = {1, 2, 3};
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(avatars, name))) {
                out.write(picture);
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(avatars, "c.png"))) {
            out.write(new byte[]{4});
        }

        LoginActivity login = startLogin();

        // The XOR holds when exactly one of the two identical avatars is left, whichever one
        // startup kept.
        assertTrue(new File(avatars, "a.png").exists() ^ new File(avatars, "b.png").exists());
        assertTrue(new File(avatars, "c.png").exists());
        assertTrue(text(login.getWindow().getDecorView(), R.id.tv_version).startsWith("Version: 2.0 | Build: 2"));
        ParseQuery<ParseObject> pinned = ParseQuery.getQuery("MissingPerson");
        pinned.fromLocalDatastore();
        // Pinning finishes after setup returns, so the local query is polled; get throws while the
        // object is absent, and that counts as not pinned yet.
        waitFor("the person pinned", () -> {
            try {
                return pinned.get(personId) != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void cachedSessionGoesStraightToMain() throws Exception {
        String email = createUser(2);
        startLogin();
        // Logging in after a first LoginActivity leaves a current user behind, which the second
        // instance below finds at startup.
        ParseUser.logIn(email, PASSWORD);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor("MainActivity", () -> shadowOf(again).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // The form stays invisible because the activity moves on to MainActivity without showing
        // it.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.parent_login).getVisibility());
    }

    @Test
    public void unreachableServerShowsUnableToStartAndCloseFinishes() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Port 1 on localhost has nothing listening, so every request at startup fails.
        shadowOf(pm).getInternalMutablePackageInfo("com.dornevex.turase2").applicationInfo.metaData
                .putString("com.parse.SERVER_URL", "http://localhost:1/parse/");
        // The short retry delay keeps the failing startup quick; the finally block sets it back to
        // 1000 so later tests are not left with it.
        ParseReset.setRetryDelay(10);
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

            assertEquals("Unable to start TURASE, please check your connection then try again.", dialogMessage());
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertTrue(login.isFinishing());
        } finally {
            ParseReset.setRetryDelay(1000);
        }
    }

    @Test
    public void loginChecksFieldsRejectsWrongPasswordAndOpensMain() throws Exception {
        String email = createUser(2);
        LoginActivity login = startLogin();
        View root = login.getWindow().getDecorView();

        // With both fields empty, one click sets an error on each field and starts no activity.
        root.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Email cannot be empty!", error(root, R.id.et_email).toString());
        assertEquals("Password cannot be empty!", error(root, R.id.et_pword).toString());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(root, R.id.et_email, email);
        type(root, R.id.et_pword, "wrong");
        root.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Unable to login, Invalid username/password.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the bad-login dialog leaves the form open for another try.
        assertFalse(login.isFinishing());

        type(root, R.id.et_pword, PASSWORD);
        root.findViewById(R.id.btn_sign_in).performClick();
        waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
        assertEquals(email, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void forgotPasswordChecksEmailSendsTheMailAndReportsFailure() throws Exception {
        String email = createUser(2);
        LoginActivity login = startLogin();
        login.findViewById(R.id.tv_forgot).performClick();
        // The dialog's root is reached through a view known to be in its layout, so later lookups
        // search only that dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.lbl_title).getRootView();

        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Email cannot be empty!", error(dialog, R.id.et_email).toString());

        // The spaces around the address do not reach the reset: the message and the stub mail both
        // show the bare email.
        type(dialog, R.id.et_email, " " + email + " ");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("An email was successfully sent with password reset instructions to " + email + ".", dialogMessage());
        // The mail stub writes one JSON object per line to this file, and the test looks for the
        // recipient field in it.
        String mails = new String(Files.readAllBytes(Paths.get("stubs/mails.jsonl")), "UTF-8");
        assertTrue(mails.contains("\"to\":\"" + email + "\""));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        login.findViewById(R.id.tv_forgot).performClick();
        // An address that was never registered makes the reset fail, and only the fixed start of
        // the message is checked.
        type(dialog, R.id.et_email, unique("nobody") + "@example.com");
        dialog.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogMessage().startsWith("Unable to process your request, "));
    }

    @Test
    public void skipOpensMainWithoutAnAccount() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.tv_skip).performClick();

        MainActivity main = next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // No user is logged in after skipping, yet MainActivity still puts a fragment in its
        // container.
        assertNull(ParseUser.getCurrentUser());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}
