/*
 * Tests RegistrationActivity, which is reached from the login screen's sign-up link. openSignUp
 * and signUp are shared by the tests; signUp fills every field, picks a country and gender, and
 * submits. The tests cover a good sign-up read back through the user() helper, a rotation while
 * the request is in flight, the field checks, and the terms link.
 */
package com.dornevex.turase2.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.dornevex.turase2.AppTest;
import com.dornevex.turase2.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RegistrationActivityTest extends AppTest {

    private static RegistrationActivity openSignUp() {
        LoginActivity login = startLogin();
        login.findViewById(R.id.tv_sign_up).performClick();
        // next() returns the activity that the click started, so the form is always reached
        // through LoginActivity.
        return next(login, RegistrationActivity.class);
    }

    private static void signUp(RegistrationActivity registration, String email) {
        View root = registration.getWindow().getDecorView();
        type(root, R.id.et_fname, "Maria");
        type(root, R.id.et_lname, "Santos");
        type(root, R.id.et_email, email);
        type(root, R.id.et_pword, PASSWORD);
        type(root, R.id.et_conf_pword, PASSWORD);
        ((Spinner) root.findViewById(R.id.spinner_country)).setSelection(3);
        root.findViewById(R.id.rb_female).performClick();
        root.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void signUpMakesAnOrdinaryUserAndCloses() throws Exception {
        RegistrationActivity registration = openSignUp();
        String email = unique("new") + "@example.com";
        signUp(registration, email);

        assertTrue(dialogMessage().startsWith("Registration successful."));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(registration.isFinishing());
        JSONObject user = user(email);
        // Type 2 is what a self-registered account gets.
        assertEquals(2, user.getInt("type"));
        assertEquals("Female", user.getString("gender"));
        assertEquals("China", user.getString("country"));
        assertEquals("Maria", user.getString("firstname"));
    }

    @Test
    public void rotatingDuringTheSignUpShowsNoDialogOnTheOldScreen() {
        RegistrationActivity registration = openSignUp();
        signUp(registration, unique("rot") + "@example.com");
        // After the rotation, the latest dialog has to be the one rotateUntilAnswered returns, not
        // one tied to the screen that was destroyed.
        assertSame(rotateUntilAnswered(registration), ShadowDialog.getLatestDialog());
    }

    @Test
    public void fieldChecksStopTheSignUp() {
        RegistrationActivity registration = openSignUp();
        View root = registration.getWindow().getDecorView();

        root.findViewById(R.id.btn_sign_up).performClick();
        // The country check reports through a toast, while the text fields show their errors all
        // at once and focus goes to the first name.
        assertEquals("Country cannot be empty!", ShadowToast.getTextOfLatestToast());
        assertEquals("First name cannot be empty!", error(root, R.id.et_fname).toString());
        assertEquals("Last name cannot be empty!", error(root, R.id.et_lname).toString());
        assertEquals("Email cannot be empty!", error(root, R.id.et_email).toString());
        assertEquals("Password cannot be empty!", error(root, R.id.et_pword).toString());
        assertTrue(root.findViewById(R.id.et_fname).hasFocus());

        type(root, R.id.et_fname, "Maria");
        type(root, R.id.et_lname, "Santos");
        type(root, R.id.et_email, unique("x") + "@example.com");
        type(root, R.id.et_pword, PASSWORD);
        // Every field is valid except the confirmation, so the mismatch is the only error left.
        type(root, R.id.et_conf_pword, "other");
        ((Spinner) root.findViewById(R.id.spinner_country)).setSelection(1);
        root.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("Passwords do not match!", error(root, R.id.et_conf_pword).toString());
        assertFalse(registration.isFinishing());
    }

    @Test
    public void termsLabelOpensTheTerms() {
        RegistrationActivity registration = openSignUp();
        registration.findViewById(R.id.lbl_terms_2).performClick();

        TermsActivity terms = next(registration, TermsActivity.class);
        assertEquals(terms.getString(R.string.terms), text(terms.getWindow().getDecorView(), R.id.tv_terms));
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }
}
