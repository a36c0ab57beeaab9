/*
 * Shows the settings screen and saves each change as soon as the user makes it. onCreateView
 * builds a TuraseSettings store first, then wires the views, which read that store to restore the
 * saved values. The two switches and the two measurement radio buttons each write straight back to
 * the same store. The change-password row opens one dialog built per view. Its submit button
 * checks the email, then sends a Parse password-reset request in the background behind a progress
 * dialog. A success or failure dialog follows.
 */
package com.dornevex.turase2.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.TuraseSettings;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;

public class SettingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Built once for each view by setupChangePwDialog while setupViews runs. The row click, the
     * success button and onDestroyView all reach the dialog through this field.
     */
    private AlertDialog mChangePword;

    /**
     * Created in setupData. Every switch and radio handler writes through it the moment the
     * control changes, so the screen has no separate save step.
     */
    private TuraseSettings mSettings;

    /**
     * The two strings go into the arguments Bundle, which the framework keeps when it re-creates
     * the fragment.
     */
    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // setupData must come before setupViews, because setupViews reads mSettings right away to
        // set the first switch and radio states.
        setupData();
        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to this view; a new view builds its own.
        if (mChangePword.isShowing()) mChangePword.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(GeekConstants.DRAWER_INDEX_SETTINGS);
    }

    public void setupData() {
        mSettings = new TuraseSettings(getContext());
    }

    public void setupViews(View rootView) {
        TextView lblNotif = (TextView) rootView.findViewById(R.id.lbl_notification);
        TextView lblIncFound = (TextView) rootView.findViewById(R.id.lbl_inc_found);
        TextView lblChangePw = (TextView) rootView.findViewById(R.id.lbl_change_pw);
        TextView lblMeasurement = (TextView) rootView.findViewById(R.id.lbl_measurement);
        final TextView lblMeasurementSample = (TextView) rootView.findViewById(R.id.lbl_measurement_sample);

        lblNotif.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblIncFound.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblChangePw.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblMeasurement.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblMeasurementSample.setTypeface(GeekFont.getNormalTypeFace(getContext()));

        Switch swNotif = (Switch) rootView.findViewById(R.id.switch_notification);
        // The saved value is applied before the listener is attached, so restoring it does not
        // fire a save of the same value.
        swNotif.setChecked(mSettings.getNotificationStatus()); // set value saved
        swNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettings.saveNotificationStatus(isChecked);
            }
        });

        Log.d("TEST", "-------------------------------------------------------------------------------------------inc found: " + mSettings.getIncFoundStatus());

        Switch swIncFound = (Switch) rootView.findViewById(R.id.switch_inc_found);
        // The same order holds here: the state is set first, and only later user toggles reach
        // saveIncFoundStatus.
        swIncFound.setChecked(mSettings.getIncFoundStatus());
        swIncFound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSettings.saveIncFoundStatus(isChecked);
            }
        });

        // The dialog is created before the row gets its click listener, so mChangePword is never
        // null when the row is tapped.
        setupChangePwDialog();
        LinearLayout changePw = (LinearLayout) rootView.findViewById(R.id.change_pw_parent);
        changePw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard keeps repeated taps from calling show on a dialog that is
                // already open.
                if (!mChangePword.isShowing()) {
                    mChangePword.show();
                }
            }
        });

        final RadioButton rbMetric = (RadioButton) rootView.findViewById(R.id.rb_metric);
        rbMetric.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        rbMetric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblMeasurementSample.setText(getContext().getString(R.string.settings_lbl_measurement_metric));
                // The stored keys "metric" and "english" must match the strings compared in the
                // restore block below. A click both updates the sample text and persists the
                // choice.
                mSettings.saveMeasurementChoice("metric");
            }
        });

        final RadioButton rbEnglish = (RadioButton) rootView.findViewById(R.id.rb_english);
        rbEnglish.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        rbEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblMeasurementSample.setText(getContext().getString(R.string.settings_lbl_measurement_english));
                mSettings.saveMeasurementChoice("english");
            }
        });

        // set previous setting selected
        if (mSettings.getMeasurementChoice().equals("metric")) {
            // Both buttons are set explicitly in each branch. A stored value other than the two
            // known strings matches neither branch, so the buttons and sample label stay as the
            // layout defines them.
            lblMeasurementSample.setText(getContext().getString(R.string.settings_lbl_measurement_metric));
            rbMetric.setChecked(true);
            rbEnglish.setChecked(false);
        } else if (mSettings.getMeasurementChoice().equals("english")) {
            lblMeasurementSample.setText(getContext().getString(R.string.settings_lbl_measurement_english));
            rbMetric.setChecked(false);
            rbEnglish.setChecked(true);
        }
    }

    private void setupChangePwDialog() {
        // The view is inflated with a null root because the AlertDialog supplies its own parent.
        // The forgot-password layout is reused, and its title is replaced with "Change Password"
        // below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);

        TextView title = (TextView) view.findViewById(R.id.lbl_title);
        TextView message = (TextView) view.findViewById(R.id.lbl_message);

        title.setTypeface(GeekFont.getBoldTypeFace(getContext()));
        message.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        title.setText("Change Password");

        final EditText email = (EditText) view.findViewById(R.id.et_email);
        email.setTypeface(GeekFont.getNormalTypeFace(getContext()));

        Button submit = (Button) view.findViewById(R.id.btn_submit);
        submit.setTypeface(GeekFont.getNormalTypeFace(getContext()));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the check, so "  " counts as empty: it gets an
                // inline error and sends no request. Otherwise the trimmed address is sent.
                if (email.getText().toString().trim().isEmpty()) {
                    email.setError("Email cannot be empty!");
                    email.requestFocus();
                } else {
                    submitChangePword(email.getText().toString().trim());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        mChangePword = builder.create();
    }

    private void submitChangePword(final String email) {
        // When offline, only a toast appears; the change-password dialog stays open so the user
        // can retry.
        if (!GeekUtility.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "Post failed, no internet connection.", Toast.LENGTH_SHORT).show();
        } else {
            // The progress dialog opens before the background request; the done callback is the
            // only place that hides it.
            GeekUtility.showProgressDialog(getContext(), "Loading...");
            ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                @Override
                public void done(ParseException e) {
                    // The progress dialog is hidden before either result dialog opens, whether the
                    // request succeeded or failed. A fragment detached meanwhile has no context to
                    // build the result dialog on.
                    GeekUtility.hideProgressDialog(getContext());
                    if (getContext() == null) return;
                    // A null ParseException means the reset email was accepted.
                    if (e == null) {
                        // success
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // Non-cancelable result dialogs make the user confirm with OK.
                        builder.setCancelable(false);
                        builder.setTitle("Success");
                        builder.setMessage("An email was successfully sent with password reset instructions to " + email + ".");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On success, OK closes this dialog and the change-password dialog
                                // as well. The failure OK below closes only itself, so the user
                                // can correct the address and submit again.
                                if (mChangePword.isShowing()) mChangePword.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // fail
                        String err = e.getMessage();
                        // The check ignores case, so a message such as "I/O failure" becomes
                        // "Unable to process your request, please check your internet connection."
                        // Other messages are shown as they are.
                        if (err.toLowerCase().contains("i/o")) {
                            err = "please check your internet connection.";
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setCancelable(false);
                        builder.setTitle("Failed");
                        builder.setMessage("Unable to process your request, " + err);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            });
        }
    }

}
