/*
 * Lets a logged-in user report a missing person: a form collects name, age, height, weight,
 * last-seen location and description, plus a photo taken by camera or picked from the gallery.
 * Either photo path comes back through onActivityResult into doCrop, which hands the image to an
 * external crop app. The cropped bitmap is written as a PNG, kept in mImageFile and shown in the
 * image view. On submit, insertPerson checks the form, uploads the photo as a Parse file, then
 * saves a MissingPerson record pointing to it and returns to the home screen. The source URI and
 * the cropped file are the state these callbacks share.
 */
package com.dornevex.turase2.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.LoginActivity;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.activity.RegistrationActivity;
import com.dornevex.turase2.adapter.GeekCropOptionAdapter;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.TuraseSettings;
import com.dornevex.turase2.util.GeekCropOption;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for both the submit button and the photo view; onClick tells them
 * apart by view id.
 */
public class PostMissingFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request codes passed to startActivityForResult; they must stay distinct because
     * onActivityResult routes on them alone.
     */
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    private static final int PICK_FROM_CAMERA = 1;

    private String mParam1, mParam2;
    private EditText mAge, mHeight, mWeight, mLastSeen, mDescription, mName;
    private ImageView mImageView;
    /**
     * Source image for the crop: the camera output file or the picked gallery URI, possibly
     * replaced by a data URI the camera returns; cleared when the crop chooser is cancelled.
     */
    private Uri mImageCaptureUri;
    /**
     * Built once in setupViews and reused on every tap of the image.
     */
    private AlertDialog mPhotoDialog;
    /**
     * Cropped PNG written by cropFromCamera; stays null until a crop succeeds, and insertPerson
     * refuses to post without it.
     */
    private File mImageFile;
    /**
     * Holds the unit choice, read both when labelling the form and when converting values on
     * submit.
     */
    private TuraseSettings mSettings;

    /**
     * Packs the two strings into the arguments bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static PostMissingFragment newInstance(String param1, String param2) {
        PostMissingFragment fragment = new PostMissingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public PostMissingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_post_missing, container, false);

        // setupData must run first, because setupViews reads mSettings to pick the unit labels.
        setupData();
        setupViews(rootView);

        return rootView;
    }

    private void setupData() {
        mSettings = new TuraseSettings(getContext());
    }

    private void setupViews(View rootView) {
        Button submit = (Button) rootView.findViewById(R.id.btn_submit);
        submit.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        submit.setOnClickListener(this);

        mImageView= (ImageView) rootView.findViewById(R.id.missing_image);
        mImageView.setOnClickListener(this);

        // The dialog is only created here; onClick shows it when the image is tapped.
        setupPhotoDialog();

        mName = (EditText) rootView.findViewById(R.id.et_name);
        mAge = (EditText) rootView.findViewById(R.id.et_age);
        mHeight = (EditText) rootView.findViewById(R.id.et_height);
        mWeight = (EditText) rootView.findViewById(R.id.et_weight);
        mLastSeen = (EditText) rootView.findViewById(R.id.et_last_location);
        mDescription = (EditText) rootView.findViewById(R.id.et_description);
        mName.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        mAge.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        mHeight.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        mWeight.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        mLastSeen.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        mDescription.setTypeface(GeekFont.getNormalTypeFace(getContext()));

        TextView lblAge = (TextView) rootView.findViewById(R.id.lbl_age);
        TextView lblHeight = (TextView) rootView.findViewById(R.id.lbl_height);
        TextView lblWeight = (TextView) rootView.findViewById(R.id.lbl_weight);
        TextView rbMale = (TextView) rootView.findViewById(R.id.rb_male);
        TextView rbFemale = (TextView) rootView.findViewById(R.id.rb_female);
        lblAge.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblHeight.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        lblWeight.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        rbMale.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        rbFemale.setTypeface(GeekFont.getNormalTypeFace(getContext()));

        // Any choice other than "metric" gets the imperial labels, matching the conversion branch
        // in insertPerson.
        if (mSettings.getMeasurementChoice().equals("metric")) {
            lblHeight.setText("cm");
            lblWeight.setText("kg");
        } else {
            lblHeight.setText("feet");
            lblWeight.setText("lbs");
        }

        // These listeners give per-field feedback only; insertPerson repeats the emptiness test
        // before posting.
        setErrorPrompts(mName, "Name cannot be empty!");
        setErrorPrompts(mAge, "Age cannot be empty!");
        setErrorPrompts(mHeight, "Height cannot be empty!");
        setErrorPrompts(mWeight, "Weight cannot be empty!");
        setErrorPrompts(mLastSeen, "Last seen location cannot be empty!");
        setErrorPrompts(mDescription, "Description cannot be empty!");

        if (ParseUser.getCurrentUser() == null) {
            showLoginDialog();
        }
    }

    /**
     * The host must be MainActivity, or the cast throws; the call tells the activity which drawer
     * section is showing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(GeekConstants.DRAWER_INDEX_POST_MISSING);
    }

    /**
     * The listener fires on both gaining and losing focus, so an empty field shows its message
     * when the user enters or leaves it, and any text clears the error.
     */
    private void setErrorPrompts(final EditText et, final String msg) {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String text = et.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    Log.d("TEST", "-------------------------- TEXT IS EMPTY!!!");
                    et.setError(msg);
                } else {
                    et.setError(null);
                }
            }
        });
    }

    /**
     * Capture starts the camera and Gallery starts the picker; both results return through
     * onActivityResult.
     */
    private void setupPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Upload Photo");
        builder.setMessage("Please choose how you want to upload a photo.");
        builder.setPositiveButton("Capture", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                startCamera();
            }
        });
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                startGallery();
            }
        });
        mPhotoDialog = builder.create();
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this file, as most camera apps return no data URI.
        mImageCaptureUri = Uri.fromFile(new File(GeekConstants.CAMERA_CAPTURE_FILE));
        // EXTRA_OUTPUT tells the camera app where to save the full-size photo, which
        // pickFromCamera then passes on to doCrop.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private void startGallery() {
        // ACTION_PICK on the external images collection returns the chosen image's content URI as
        // the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_FILE);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btn_submit:
                insertPerson();
                break;
            case R.id.missing_image:
                // The check keeps repeated taps from showing the same dialog again while it is
                // already up.
                if (!mPhotoDialog.isShowing()) {
                    mPhotoDialog.show();
                }
                break;
        }
    }

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Not cancelable, so back presses and outside taps do nothing; the user must pick
        // Register, Log in or Cancel.
        builder.setCancelable(false);
        builder.setTitle("Login Required");
        builder.setMessage("Posting missing persons needs an account registration.");
        builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                startRegistrationActivity();
            }
        });
        builder.setNegativeButton("Log in", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startLoginScreen();
            }
        });
        // Cancel leaves this screen: HomeFragment replaces the form in the container, and the
        // drawer selection and options menu are updated to agree with it.
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Fragment fragment = HomeFragment.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment).commit();
                ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                getActivity().supportInvalidateOptionsMenu();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void startRegistrationActivity() {
        Intent i = new Intent(getActivity(), RegistrationActivity.class);
        startActivity(i);
        // Slides the registration screen in from the bottom while this one fades out.
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fadeout);
    }

    private void startLoginScreen() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
        // Unlike registration, this finishes the host activity, so the form is gone once the login
        // screen opens; the transition is applied after finish.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "  ");
        Log.d("TEST", "========================================================================== requestCode: " + requestCode);

        // A cancelled camera, picker or crop ends here, leaving mImageCaptureUri and mImageFile as
        // they were.
        if (resultCode != Activity.RESULT_OK)
            return;

        // Each request code maps to one step: a photo from the camera or gallery goes on to
        // doCrop, and a crop result is saved and then displayed.
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                Log.d("TEST", "===== PICK_FROM_CAMERA =====");
                pickFromCamera(data);
                break;
            case CROP_FROM_CAMERA:
                Log.d("TEST", "===== CROP_FROM_CAMERA =====");
                cropFromCamera(data);
                // This decodes mImageFile, which only cropFromCamera sets. Until a crop has
                // succeeded it is null, and there is no picture to show.
                if (mImageFile != null) setMissingImage();
                break;
            case PICK_FROM_FILE:
                Log.d("TEST", "===== PICK_FROM_GALLERY =====");
                pickFromGallery(data);
                break;
        }
    }

    /**
     * The camera intent is started with the output file set in startCamera. A data URI, when the
     * camera app returns one, takes its place.
     */
    private void pickFromCamera(Intent data) {
        if (data != null && data.getData() != null) mImageCaptureUri = data.getData();
        doCrop();
    }

    private void pickFromGallery(Intent data) {
        // The gallery result's data URI replaces any earlier camera URI as the crop source.
        mImageCaptureUri = data.getData();
        doCrop();
    }

    /**
     * Reads the cropped bitmap from the result extras under "data", the key that the return-data
     * extra set in doCrop asks the crop app to fill.
     */
    public void cropFromCamera(Intent data) {
        try {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");

                // One Date is formatted twice below, so the name written to disk and the name kept
                // in mImageFile match; the 14-digit timestamp gives each save a new file name, to
                // the second.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                Date date = new Date();
                FileOutputStream out = new FileOutputStream(GeekConstants.PROFILE_PIC_DIRECTORY + dateFormat.format(date) + ".png");
                // PNG is lossless, so compress ignores the quality value of 100.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                mImageFile = new File(GeekConstants.PROFILE_PIC_DIRECTORY + dateFormat.format(date) + ".png");
            }

            // After the copy is saved, the file at the source URI's path is removed when one
            // exists there, as with the camera's capture file.
            File f = new File(mImageCaptureUri.getPath());
            if (f.exists())
                f.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the activities that handle the crop action for images and launches one on
     * mImageCaptureUri, asking for a square result; the result returns under CROP_FROM_CAMERA.
     */
    private void doCrop() {
        final ArrayList<GeekCropOption> cropOptions = new ArrayList<>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        // With no crop app the flow stops here and no image is set, so insertPerson will still ask
        // for a picture.
        if (size == 0) {
            Toast.makeText(getContext(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
            return;
        } else {
            intent.setData(mImageCaptureUri);

            // outputX and outputY fix the result at 256 by 256, aspectX and aspectY of 1 keep the
            // crop square, and scale and scaleUpIfNeeded let a smaller image be enlarged to that
            // size.
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // return-data asks for the bitmap itself in the result extras, which is what
            // cropFromCamera reads.
            intent.putExtra("return-data", true);

            // A single crop app is launched directly, without showing a chooser.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                for (ResolveInfo res : list) {
                    final GeekCropOption co = new GeekCropOption();

                    co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each option gets its own copy of the intent bound to one app's component, so
                    // the tapped row launches exactly that app.
                    co.appIntent = new Intent(intent);
                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                GeekCropOptionAdapter adapter = new GeekCropOptionAdapter(getContext(), cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Choose Crop App");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // item is the tapped row's position in the adapter built from cropOptions,
                        // so it indexes the same list.
                        startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });
                // Cancelling the chooser deletes the camera's capture file and clears the URI, so a
                // later crop cannot reuse it. A gallery photo is the user's own and stays.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mImageCaptureUri != null) {
                            if (mImageCaptureUri.getPath().startsWith(GeekConstants.PROFILE_PIC_DIRECTORY))
                                new File(mImageCaptureUri.getPath()).delete();
                            mImageCaptureUri = null;
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private void setMissingImage() {
        Bitmap myBitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath());
        mImageView.setImageBitmap(myBitmap);
        // FIT_XY stretches the bitmap to the view's bounds, ignoring its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The checks run in order: all six fields filled, then a picture, then a logged-in user, then
     * a network; the first that fails shows its message and nothing is sent.
     */
    private void insertPerson() {
        if (!TextUtils.isEmpty(mName.getText().toString())
                && !TextUtils.isEmpty(mAge.getText().toString())
                && !TextUtils.isEmpty(mHeight.getText().toString())
                && !TextUtils.isEmpty(mWeight.getText().toString())
                && !TextUtils.isEmpty(mLastSeen.getText().toString())
                && !TextUtils.isEmpty(mDescription.getText().toString())) {

            if (mImageFile == null) {
                Toast.makeText(getContext(), "Picture of the missing person is required.", Toast.LENGTH_SHORT).show();
            } else if (ParseUser.getCurrentUser() == null) {
                // The login dialog's Register leaves this form open without an account.
                showLoginDialog();
            } else if (!GeekUtility.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), "Post failed, no internet connection.", Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog stays up across both uploads; each completion path below
                // hides it.
                GeekUtility.showProgressDialog(getContext(), getString(R.string.status_loading));

                // The stored PNG is decoded and re-encoded in memory to get the bytes for the
                // Parse upload.
                Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image = stream.toByteArray();

                // The file is uploaded first because the record stores a reference to it; the
                // record is only built in this callback, after the upload has succeeded. The file
                // keeps the timestamped name of the cropped PNG.
                final ParseFile profilePic = new ParseFile(mImageFile.getName(), image);
                profilePic.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            ParseObject obj = new ParseObject("MissingPerson");
                            obj.put("name", mName.getText().toString());
                            obj.put("description", mDescription.getText().toString());
                            obj.put("profilePic", profilePic);
                            // Age is stored as an integer, and height and weight as floats.
                            obj.put("age", Integer.parseInt(mAge.getText().toString()));

                            float h = Float.parseFloat(mHeight.getText().toString());
                            float w = Float.parseFloat(mWeight.getText().toString());

                            // Height and weight are stored in feet and pounds
                            if (mSettings.getMeasurementChoice().equals("metric")) {
                                // Metric input is converted using 30.48 cm per foot and 0.453592
                                // kg per pound, so 183 cm becomes about 6.0 feet and 80 kg about
                                // 176.4 lbs.
                                h = Float.parseFloat(mHeight.getText().toString()) / 30.48f;
                                w = Float.parseFloat(mWeight.getText().toString()) / 0.453592f;
                            }

                            obj.put("height", h);
                            obj.put("weight", w);
                            obj.put("lastLocSeen", mLastSeen.getText().toString());
                            // Every new record starts with the status "missing".
                            obj.put("status", "missing");
                            // A user is logged in: insertPerson checked it before the upload.
                            obj.put("createdBy", ParseUser.getCurrentUser().getObjectId());
                            obj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // A fragment detached meanwhile (rotated) has nothing left to
                                    // show the result on.
                                    if (getContext() == null) {
                                        GeekUtility.hideProgressDialog(null);
                                        return;
                                    }
                                    if (e == null) {
                                        Toast.makeText(getContext(), "Post success!", Toast.LENGTH_SHORT).show();

                                        // On success the form is replaced by HomeFragment and the
                                        // drawer and options menu are updated, the same steps as
                                        // the login dialog's Cancel.
                                        Fragment fragment = HomeFragment.newInstance();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        fragmentManager.beginTransaction()
                                                .replace(R.id.container, fragment).commit();
                                        ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                                        getActivity().supportInvalidateOptionsMenu();

                                        GeekUtility.hideProgressDialog(getContext());
                                    } else {
                                        Log.d("TEST", "********** ERROR @ insertPerson().saveParseObject **********");
                                        e.printStackTrace();
                                        Toast.makeText(getContext(), "Post failed, " + e.getMessage(), Toast.LENGTH_SHORT).show();

                                        GeekUtility.hideProgressDialog(getContext());
                                    }
                                }
                            });
                        } else {
                            Log.d("TEST", "********** ERROR @ insertPerson().saveProfilePic **********");
                            e.printStackTrace();
                            // A toast needs a context, so it is skipped when the fragment has been
                            // detached in the meantime.
                            if (getContext() != null) Toast.makeText(getContext(), "Post failed, " + e.getMessage(), Toast.LENGTH_SHORT).show();

                            GeekUtility.hideProgressDialog(getContext());
                        }
                    }
                });
            }

        } else {
            // Reached when any of the six fields is empty, before any upload starts.
            Toast.makeText(getContext(), "Please fill out the required fields.", Toast.LENGTH_SHORT).show();
        }
    }
}
