/*
 * Lets the signed-in Parse user edit first, middle and last name, email, gender and country.
 * onCreateView inflates the layout, and setupViews fills the fields from the current user. If
 * nobody is signed in, setupViews instead shows a dialog offering registration, login, or a return
 * to the home screen. Save runs updateProfile, which skips saving when the form is empty or
 * matches the stored values. Otherwise it copies the non-empty fields onto the user and saves in
 * the background, then goes to the home fragment or shows the shared error dialog. The host
 * activity must be MainActivity, because attach and navigation cast to it.
 */
package com.dornevex.turase2.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.parse.SaveCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.LoginActivity;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.activity.RegistrationActivity;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;

public class EditProfileFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Assigned only in setupViews when a user is signed in; updateProfile reads them, so it relies
     * on that path having run.
     */
    private EditText fname, mname, lname, email;
    private RadioGroup genderRadioGroup;
    private Spinner spinnerCountry;

    /**
     * Created at the start of setupViews and reused by the save callback, which rewrites its
     * message for each failure.
     */
    private AlertDialog mErrorDialog;

    /**
     * Stores the two strings in the fragment's argument bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static EditProfileFragment newInstance(String param1, String param2) {
        EditProfileFragment fragment = new EditProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EditProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires a MainActivity host; the call tells it that the edit-profile drawer
        // section is showing.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(GeekConstants.DRAWER_INDEX_EDIT_PROFILE);
    }

    @Override
    public void onClick(View v) {

        // Only btn_save is wired to this listener in setupViews; any other id does nothing.
        switch (v.getId()){
            case R.id.btn_save:
                updateProfile();
                break;
        }
    }


    private void setupViews(View rootView) {

        // Built before the user check, so it exists even when the login dialog path is taken.
        setupErrorDialog();

        // Null when nobody is logged in, which leads to the login dialog instead of filling the
        // form.
        ParseUser user = ParseUser.getCurrentUser();
        if(user != null){

            //-- text fields
            fname = (EditText) rootView.findViewById(R.id.et_fname);
            mname = (EditText) rootView.findViewById(R.id.et_mname);
            lname = (EditText) rootView.findViewById(R.id.et_lname);
            email = (EditText) rootView.findViewById(R.id.et_email);

            fname.setTypeface(GeekFont.getNormalTypeFace(getContext()));
            mname.setTypeface(GeekFont.getNormalTypeFace(getContext()));
            lname.setTypeface(GeekFont.getNormalTypeFace(getContext()));
            email.setTypeface(GeekFont.getNormalTypeFace(getContext()));

            // A field missing on the user gives null from getString, which the EditText shows as
            // empty text.
            fname.setText(user.getString("firstname"));
            mname.setText(user.getString("middlename"));
            lname.setText(user.getString("lastname"));
            email.setText(user.getEmail());

            //-- gender radio
            genderRadioGroup = (RadioGroup) rootView.findViewById(R.id.rg_gender);
            RadioButton rbMale = (RadioButton) rootView.findViewById(R.id.rb_male);
            RadioButton rbFemale = (RadioButton) rootView.findViewById(R.id.rb_female);

            // A gender that is not "Male", or none stored, selects Female.
            if ("Male".equalsIgnoreCase(user.getString("gender"))) {
                rbMale.setChecked(true);
                rbFemale.setChecked(false);
            } else {
                rbMale.setChecked(false);
                rbFemale.setChecked(true);
            }

            //-- spinner - country
            spinnerCountry = (Spinner) rootView.findViewById(R.id.spinner_country);

            //-- populate country list
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getContext(), R.array.country_array, R.layout.list_item_text_only);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerCountry.setAdapter(adapter);

            // Reads the same array that backs the spinner, so indexes line up. For example, if the
            // stored country equals entry 5 ignoring case, index 5 is selected. With no match, the
            // spinner stays on position 0.
            String[] array = getContext().getResources().getStringArray(R.array.country_array);
            for(int i=0; i< array.length; i++){
                String countryName = array[i];
                if (countryName.equalsIgnoreCase(user.getString("country"))) {
                    spinnerCountry.setSelection(i, true);
                    break;
                }
            }

            //-- account info label
            //-- set fonts
            TextView lblSignUp = (TextView) rootView.findViewById(R.id.lbl_account_info);
            TextView lblGender = (TextView) rootView.findViewById(R.id.lbl_gender);
            TextView lblCountry = (TextView) rootView.findViewById(R.id.lbl_country);

            lblSignUp.setTypeface(GeekFont.getBoldTypeFace(getContext()));
            lblGender.setTypeface(GeekFont.getBoldTypeFace(getContext()));
            lblCountry.setTypeface(GeekFont.getBoldTypeFace(getContext()));

            //-- save button
            Button save = (Button) rootView.findViewById(R.id.btn_save);
            save.setTypeface(GeekFont.getNormalTypeFace(getContext()));
            // Routes Save taps to onClick, which calls updateProfile.
            save.setOnClickListener(this);

        }else{
            showLoginDialog();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Register goes home and then
     * opens registration on top. Log in starts the login screen and finishes this activity. Cancel
     * just goes home.
     */
    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle("Login Required");
        builder.setMessage("Posting missing persons needs an account registration.");
        builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                //-- navigate to homefragment
                Fragment fragment = HomeFragment.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                // Replaces whatever is in R.id.container so the home screen takes the place of
                // this form.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
                // update the selected drawer item and the options menu
                ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                getActivity().supportInvalidateOptionsMenu();
                startRegistrationActivity();
            }
        });
        builder.setNegativeButton("Log in", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLoginScreen();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                //-- navigate to homefragment
                Fragment fragment = HomeFragment.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
                // update the selected drawer item and the options menu
                ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        builder.create().show();
    }

    private void startRegistrationActivity(){
        Intent i = new Intent(getActivity(), RegistrationActivity.class);
        startActivity(i);
        // The transition animation is set right after startActivity so it applies to that launch.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fadeout);
    }

    private void startLoginScreen() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        // Finishing the host means Back from the login screen does not return to this form.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.slide_out_to_bottom);
    }

    private void setupErrorDialog() {
        AlertDialog.Builder errBuilder = new AlertDialog.Builder(getContext());
        errBuilder.setCancelable(false);
        errBuilder.setTitle("Error");
        // Placeholder text; updateProfile replaces it with the Parse error before showing the
        // dialog.
        errBuilder.setMessage("Unknown error occurred.");
        errBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mErrorDialog.dismiss();
            }
        });
        mErrorDialog = errBuilder.create();
    }

    /**
     * Decides among three outcomes: nothing entered, nothing changed, or a save. Only in the save
     * case does the current user get modified and sent to Parse.
     */
    private void updateProfile() {
        // -1 means no radio button is checked.
        int selectedId = genderRadioGroup.getCheckedRadioButtonId();
        Log.d("TEST", "----> genderRadioBtn.selectedId: " + selectedId);
        String genderStr = null;

        // Any checked button other than rb_male counts as "Female".
        if (selectedId != -1) {
            if (selectedId == R.id.rb_male)
                genderStr = "Male";
            else
                genderStr = "Female";
        }

        ParseUser user = ParseUser.getCurrentUser();

        // The form is treated as empty when all four fields are blank, no gender is checked, and
        // the spinner is on its first entry.
        if (fname.getText().toString().isEmpty()
                && mname.getText().toString().isEmpty()
                && lname.getText().toString().isEmpty()
                && email.getText().toString().isEmpty()
                && selectedId == -1
                && spinnerCountry.getSelectedItemPosition() == 0) {

            Toast.makeText(getContext(), "Nothing to update.", Toast.LENGTH_LONG).show();

        } else if (email.getText().toString().trim().equals(user.getEmail())
                && (fname.getText().toString().trim().equals(user.getString("firstname")))
                && (mname.getText().toString().trim().equals(user.getString("middlename")))
                && (lname.getText().toString().trim().equals(user.getString("lastname")))
                && (genderStr.equalsIgnoreCase(user.getString("gender")))
                && (spinnerCountry.getSelectedItem().toString().equalsIgnoreCase(user.getString("country")))
                ) {

            // Reached when each trimmed field equals its stored value, the gender matches ignoring
            // case, and the selected country matches the stored one ignoring case.
            Toast.makeText(getContext(), "Nothing to update.", Toast.LENGTH_LONG).show();

        } else {

            // The network check comes before any field is put on the user, so an offline attempt
            // leaves the user object untouched.
            if (GeekUtility.isNetworkAvailable(getContext())) {

                // Blank fields keep their stored value instead of clearing it. A new email is
                // written as both email and username, so the login name follows the email.
                if (!email.getText().toString().trim().isEmpty()) {
                    user.setEmail(email.getText().toString().trim());
                    user.setUsername(email.getText().toString().trim());
                }
                if (!fname.getText().toString().trim().isEmpty()) {
                    user.put("firstname", fname.getText().toString().trim());
                }
                if (!mname.getText().toString().trim().isEmpty()) {
                    user.put("middlename", mname.getText().toString().trim());
                }
                if (!lname.getText().toString().trim().isEmpty()) {
                    user.put("lastname", lname.getText().toString().trim());
                }
                if (genderStr != null) {
                    user.put("gender", genderStr);
                }
                // Position 0 is never saved as a country, matching the "empty" test above.
                if (spinnerCountry.getSelectedItemPosition() != 0) {
                    user.put("country", spinnerCountry.getSelectedItem().toString());
                }

                // Stays up until the save callback runs.
                GeekUtility.showProgressDialog(getContext(), "Loading...");
                user.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Hidden before the detach check, so the progress dialog is dismissed
                        // whether or not the result can still be shown.
                        GeekUtility.hideProgressDialog(getContext());
                        // A fragment detached meanwhile (screen left or rotated) has no context,
                        // fragment manager or activity left to show the result with.
                        if (getContext() == null) return;
                        if (e == null) {
                            Toast.makeText(getContext(), "Update profile success!", Toast.LENGTH_LONG).show();

                            //-- navigate to homefragment
                            Fragment fragment = HomeFragment.newInstance();
                            FragmentManager fragmentManager = getFragmentManager();
                            // After a successful save, the same home navigation as the login
                            // dialog's buttons is used.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.container, fragment)
                                    .commit();
                            // update the selected drawer item and the options menu
                            ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                            getActivity().supportInvalidateOptionsMenu();

                        } else {
                            Log.d("TEST", "********** ERROR @ EditProfileFragment.updateProfile() **********");
                            e.printStackTrace();

                            // Skipped while the dialog is already open, so repeated failures do
                            // not overwrite a message the user is still reading.
                            if (!mErrorDialog.isShowing()) {
                                String err = e.getMessage();
                                // For example, a message containing "I/O" (any case) becomes
                                // "Unable to save updates, please check your internet connection."
                                if (err.toLowerCase().contains("i/o"))
                                    err = "please check your internet connection.";

                                mErrorDialog.setMessage("Unable to save updates, " + err);
                                mErrorDialog.show();
                            }
                        }

                    }
                });

            } else {
                // Offline, nothing is sent and the form keeps what the user typed.
                Toast.makeText(getContext(), "Post failed, no internet connection.", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
