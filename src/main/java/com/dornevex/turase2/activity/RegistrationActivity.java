/*
 * Collects sign-up details from a form, checks each field as it gains or loses focus, and checks
 * them all again when the sign-up button is pressed. When every check passes, submit() creates a
 * Parse user in the background. The sign-up callback stores its outcome in the shared fields
 * dialogMessage and registrationError, then posts a message to a Handler. The Handler hides the
 * progress dialog and shows one prebuilt alert with that message. Closing that alert finishes the
 * activity only after a successful sign-up.
 */
package com.dornevex.turase2.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;

public class RegistrationActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The only message code the Handler acts on; posted by the sign-up callback on both success
	 * and failure.
	 */
	private static final int MSG_SHOW_DIALOG = 0;

	private EditText fname, mname, lname, email, pword, cpword;
	private RadioGroup genderRadioGroup;
	private Spinner spinnerCountry;
	private AlertDialog mErrorDialog;
	/**
	 * The sign-up callback writes this before posting MSG_SHOW_DIALOG, and the Handler reads it at
	 * show time, so the text must be assigned before the message is sent.
	 */
	private String dialogMessage = "";
	/**
	 * Read by the dialog's Close button: false lets Close finish the activity, and a failed
	 * sign-up sets it to true so the form stays open for another try.
	 */
	private boolean registrationError = false;

	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper and
	 * handleMessage runs on the UI thread, where the dialog can be shown.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_DIALOG:
					GeekUtility.hideProgressDialog(RegistrationActivity.this);
					// Guards against calling show() twice if a second message arrives while the
					// dialog is already open, and against a finished or recreated activity, whose
					// window is gone.
					if (!mErrorDialog.isShowing() && !isFinishing() && !isChangingConfigurations()) {
						mErrorDialog.setMessage(dialogMessage);
						mErrorDialog.show();
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		// Must follow setContentView, because setupViews looks up views in the inflated layout and
		// would get nulls otherwise.
		setupViews();
	}

	@Override
	public void onClick(View v) {
		// Both the sign-up button and the second terms label register this activity as their click
		// listener, so the view id picks the action.
		switch (v.getId()) {
			case R.id.lbl_terms_2:
				startTermsActivity();
				break;
			case R.id.btn_sign_up:
				submit();
				break;
		}
	}

	// SETUP VIEWS ======================================================
	private void setupViews() {
		// EditText
		fname = (EditText) findViewById(R.id.et_fname); 
		mname = (EditText) findViewById(R.id.et_mname);
		lname = (EditText) findViewById(R.id.et_lname);
		email = (EditText) findViewById(R.id.et_email);
		pword = (EditText) findViewById(R.id.et_pword);
		cpword = (EditText) findViewById(R.id.et_conf_pword);
		
		// Custom Font
		fname.setTypeface(GeekFont.getNormalTypeFace(this));
		mname.setTypeface(GeekFont.getNormalTypeFace(this));
		lname.setTypeface(GeekFont.getNormalTypeFace(this));
		email.setTypeface(GeekFont.getNormalTypeFace(this));
		pword.setTypeface(GeekFont.getNormalTypeFace(this));
		cpword.setTypeface(GeekFont.getNormalTypeFace(this));

		// Spinner
		spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
		// Entries come from the country_array resource, and submit() treats position 0 as "no
		// country chosen".
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.country_array,
				R.layout.list_item_text_only);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCountry.setAdapter(adapter);
		
		// Prompts for the form
		setErrorPrompts(fname, "First name cannot be empty!");
		setErrorPrompts(lname, "Last name cannot be empty!");
		setErrorPrompts(email, "Email cannot be empty!");
		setErrorPrompts(pword, "Password cannot be empty!");
		// The confirm field has its own check: empty first, then an exact, untrimmed match against
		// the password. It ignores hasFocus, so it runs both when focus enters and when it leaves.
		cpword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(TextUtils.isEmpty(cpword.getText().toString())) {
					cpword.setError("Confirm password cannot be empty!");
				} else {
					if(!cpword.getText().toString().equals(pword.getText().toString())) {
						cpword.setError("Passwords do not match!");
					} else {
						cpword.setError(null);
					}
				}
			}
		});

		// Radio Group
		genderRadioGroup = (RadioGroup) findViewById(R.id.rg_gender);

		// Error Dialog
		setupErrorDialog();

		// Button
		Button signUp = (Button) findViewById(R.id.btn_sign_up);
		signUp.setTypeface(GeekFont.getNormalTypeFace(this));
		signUp.setOnClickListener(this);

		// Labels
		TextView lblSignUp = (TextView) findViewById(R.id.lbl_sign_up);
		TextView lblGender = (TextView) findViewById(R.id.lbl_gender);
		TextView lblCountry = (TextView) findViewById(R.id.lbl_country);
		TextView lblTerms1 = (TextView) findViewById(R.id.lbl_terms_1);
		TextView lblTerms2 = (TextView) findViewById(R.id.lbl_terms_2);
		// Custom Font
		lblSignUp.setTypeface(GeekFont.getBoldTypeFace(this));
		lblGender.setTypeface(GeekFont.getBoldTypeFace(this));
		lblCountry.setTypeface(GeekFont.getBoldTypeFace(this));
		lblTerms1.setTypeface(GeekFont.getNormalTypeFace(this));
		lblTerms2.setTypeface(GeekFont.getBoldTypeFace(this));
		// Click Listener
		lblTerms2.setOnClickListener(this);
	}

	/**
	 * Flags the field when it is empty and clears the error otherwise. It runs on every focus
	 * change, so focusing an empty field shows the error at once. Whitespace-only text counts as
	 * filled here, while submit() trims it and rejects it.
	 */
	private void setErrorPrompts(final EditText et, final String msg) {
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(TextUtils.isEmpty(et.getText().toString())) {
					Log.d("TEST", "-------------------------- TEXT IS EMPTY!!!");
					et.setError(msg);
				} else {
					et.setError(null);
				}
			}
		});
	}

	/**
	 * Built once and reused for both outcomes; the Handler swaps in the current message before
	 * each show.
	 */
	private void setupErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Registration");
		builder.setMessage(dialogMessage);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mErrorDialog.dismiss();
				// On success, Close also ends the registration screen; after a failure only the
				// dialog goes away.
				if(!registrationError) { finish(); }
			}
		});
		mErrorDialog = builder.create();
	}

	/**
	 * Runs every check, even after one fails, and hasEmpty gates the sign-up. Fields are checked
	 * from the bottom of the form up, each calling requestFocus, so focus ends on the top-most
	 * failing field. For example, an empty first name plus mismatched passwords sets both errors
	 * and leaves focus on the first name.
	 */
	private void submit() {
		boolean hasEmpty = false;
		
		if(spinnerCountry.getSelectedItemPosition() == 0) {
			hasEmpty = true;
			spinnerCountry.requestFocus();
			Toast.makeText(this, "Country cannot be empty!", Toast.LENGTH_LONG).show();
		}
		// Check if password matches
		if(!pword.getText().toString().trim().equals(cpword.getText().toString().trim())) {
			hasEmpty = true;
			cpword.setError("Passwords does not match!");
			cpword.requestFocus();
		}
		// Runs after the mismatch check, so an empty confirm field replaces the "does not match"
		// error with this one.
		if(cpword.getText().toString().trim().equals("")) {
			hasEmpty = true;
			cpword.setError("Confirm password cannot be empty!");
			cpword.requestFocus(); 
		}
		if(pword.getText().toString().trim().equals("")) {
			hasEmpty = true;
			pword.setError("Password cannot be empty!");
			pword.requestFocus();
		}
		if(email.getText().toString().trim().equals("")) {
			hasEmpty = true;
			email.setError("Email cannot be empty!");
			email.requestFocus();
		}
		if(lname.getText().toString().trim().equals("")) {
			hasEmpty = true;
			lname.setError("Last name cannot be empty!");
			lname.requestFocus();
		}
		if(fname.getText().toString().trim().equals("")) {
			hasEmpty = true;
			fname.setError("First name cannot be empty!");
			fname.requestFocus();
		}

		// Proceed if no errors
		if(!hasEmpty) {
			ParseUser user = new ParseUser();

			// User data
			user.setEmail(email.getText().toString());
			// The email also serves as the username.
			user.setUsername(email.getText().toString());
			user.setPassword(pword.getText().toString());
			user.put("firstname", fname.getText().toString());
			user.put("middlename", mname.getText().toString());
			user.put("lastname", lname.getText().toString());
			user.put("country", spinnerCountry.getSelectedItem().toString());
			user.put("type", GeekConstants.USER_TYPE_USER);

			// Get gender data
			int selectedId = genderRadioGroup.getCheckedRadioButtonId();
			RadioButton genderRadioBtn = (RadioButton) findViewById(selectedId);
			Log.d("TEST", "----> genderRadioBtn.selectedId: "+ (selectedId));
			Log.d("TEST", "----> genderRadioBtn: "+ (genderRadioBtn));
			// Stores the visible label text of the chosen button, not its id.
			user.put("gender", genderRadioBtn == null? ((RadioButton) findViewById(R.id.rb_male)).getText() : genderRadioBtn.getText());

			// Console log data
			Log.d("TEST", "********************************************************************");
			Log.d("TEST", "----> name: "+ (user.get("firstname")+ " "+ 
											user.get("middlename")+  " "+ 
											user.get("lastname")+ " "));
			Log.d("TEST", "----> email: "+ (user.getEmail()));
			Log.d("TEST", "----> username: "+ (user.getUsername()));
			Log.d("TEST", "----> country: "+ (user.get("country")));
			Log.d("TEST", "----> gender: "+ (user.get("gender")));
			Log.d("TEST", "********************************************************************");
			Log.d("TEST", " ");

			// Shown before the background call starts. The sign-up callback hides it, and the
			// Handler hides it again when it shows the result.
			GeekUtility.showProgressDialog(this, getString(R.string.status_loading));

			// Sign up user
			user.signUpInBackground(new SignUpCallback() {
				@Override
				public void done(ParseException e) {
					GeekUtility.hideProgressDialog(RegistrationActivity.this);
					if(e == null) {
						Log.d("TEST", "***** Sign up SUCCESS *****");
						registrationError = false;
						dialogMessage = getString(R.string.msg_registration_success);
						mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
					} else { 
						Log.d("TEST", "***** Sign up FAILED *****");
						registrationError = true;
						// The failure text ends with the exception's own message, e.g. "<failed
						// text> Error: <reason>".
						dialogMessage = getString(R.string.msg_registration_failed)+" Error: "+ e.getMessage();
						mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
						e.printStackTrace(); 	
					}
				}
			});
		}
	}
	private void startTermsActivity() {
		Intent i = new Intent(this, TermsActivity.class);
		startActivity(i);
		// Called right after startActivity, so the terms screen slides in from the bottom while
		// this one fades out.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fadeout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed after super.onBackPressed, which finishes the activity, so these animations
		// replace the default exit transition.
		overridePendingTransition(R.anim.fadein, R.anim.slide_out_to_bottom);
	}

}
