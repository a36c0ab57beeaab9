/*
 * Shows the missing person passed in through the arguments as a card, then collects a sighting
 * report of contact name, contact number, date seen, location and an optional photo, and posts it
 * to Parse. A photo comes from the camera or the gallery, passes through an external crop app, and
 * is saved as a PNG whose file is held in mImageFile for the preview and the upload. On submit,
 * the fields are checked, the photo is uploaded, a LocationSpotted record is saved, and then the
 * person's status is set to seen. Each step starts only from the previous step's success callback,
 * and a successful chain ends by returning to the home screen.
 */
package com.dornevex.turase2.fragment;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.activity.MainActivity;
import com.dornevex.turase2.adapter.GeekCropOptionAdapter;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.util.GeekCropOption;
import com.dornevex.turase2.util.GeekDatePickerDialog;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Must be created through newInstance, because setupViews reads the person from the arguments
 * bundle.
 */
public class SpottedFragment extends Fragment
{
    /**
     * The four report fields. submit requires each one to be non-blank after trimming, and
     * uploadParseObject copies their text into the saved record.
     */
    private EditText etContactName;
    private EditText etContactNo;
    private EditText etDateSeen;
    private EditText etLocSeen;
    /**
     * Read from the arguments in setupViews. Its objectId links the report to the person, and
     * personSeenUpdate marks that same record as seen.
     */
    private MissingPerson mPerson;
    /**
     * Built once in setupDateSeenDialog, starting on today's date. It is shown on a click or focus
     * of the date field and dismissed by PickDate after a pick.
     */
    private GeekDatePickerDialog datePickerDialog;

    /**
     * Built at the end of setupViews. That is after the image click listener is attached but
     * before any click can run it.
     */
    private AlertDialog mPhotoDialog;
    /**
     * The saved cropped PNG. It stays null until a crop returns bitmap data, and it controls both
     * the preview and whether submit uploads a photo.
     */
    private File mImageFile;

    /**
     * Request codes sorted in onActivityResult. The camera and gallery results both lead into
     * doCrop, and the crop's own result always comes back as CROP_FROM_CAMERA.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;

    /**
     * Source image for the crop. It holds the camera output file, a URI returned by the capture or
     * gallery app, or null after the crop chooser is cancelled.
     */
    private Uri mImageCaptureUri;
    private ImageView mImageView;

    /**
     * Stores the person under the key missing_person, which is the same key setupViews reads back.
     */
    public static SpottedFragment newInstance(MissingPerson missingPerson)
    {
        SpottedFragment fragment = new SpottedFragment();
        Bundle args = new Bundle();
        args.putSerializable("missing_person", missingPerson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_spotted, container, false);
        setupViews(rootView);

        return rootView;
    }

    private void setupViews(View rootView)
    {
        TextView spotted = (TextView) rootView.findViewById(R.id.tv_label_spotted);
        TextView details = (TextView) rootView.findViewById(R.id.tv_label_details);
        spotted.setTypeface(GeekFont.getBoldTypeFace(getContext()));
        details.setTypeface(GeekFont.getBoldTypeFace(getContext()));

        ImageView cardImgView = (ImageView) rootView.findViewById(R.id.item_image);
        TextView cardText = (TextView) rootView.findViewById(R.id.item_text);
        TextView cardSubText1 = (TextView) rootView.findViewById(R.id.item_sub_text1);
        TextView cardSubText2 = (TextView) rootView.findViewById(R.id.item_sub_text2);
        TextView cardSeen = (TextView) rootView.findViewById(R.id.item_seen);
        cardText.setTypeface(GeekFont.getBoldTypeFace(getContext()));
        cardSubText1.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        cardSubText2.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        cardSeen.setTypeface(GeekFont.getBoldTypeFace(getContext()));

        mPerson = (MissingPerson) getArguments().getSerializable("missing_person");

        // Month abbreviation, two-digit day, year, then 12-hour time with an AM/PM marker.
        // Locale.ENGLISH keeps the month name and the marker in English on any device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy - hh:mm a", Locale.ENGLISH);
        String dateStr = sdf.format(mPerson.getCreatedAt());

        cardText.setText(mPerson.getName());
        cardSubText1.setText("Posted " + dateStr);
        cardSubText2.setText(mPerson.getDescription());
        // The badge is hidden only for a status of missing, compared ignoring case. Any other
        // status is shown upper-cased.
        cardSeen.setVisibility(mPerson.getStatus().equalsIgnoreCase("missing") ? View.GONE : View.VISIBLE);
        cardSeen.setText(mPerson.getStatus().toUpperCase());
        ((MainActivity)getActivity()).setTitle("Spotted: " + mPerson.getName());

        cardImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A value starting with http, which includes https, is loaded over the network. Anything
        // else is treated as a local file path.
        if (mPerson.getImgUrl().startsWith("http"))
        {
            Picasso.with(getContext()).load(mPerson.getImgUrl())
                    .placeholder(R.drawable.img_no_picture)
                    .into(cardImgView);
        }
        else
        {
            Picasso.with(getContext()).load(new File(mPerson.getImgUrl()))
                    .placeholder(R.drawable.img_no_picture)
                    .into(cardImgView);
        }

        mImageView = (ImageView) rootView.findViewById(R.id.missing_image);
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The isShowing check stops repeated taps from showing the dialog again while it
                // is already open.
                if (!mPhotoDialog.isShowing())
                {
                    mPhotoDialog.show();
                }
            }
        });

        etContactName = (EditText) rootView.findViewById(R.id.et_contact_name);
        etContactNo = (EditText) rootView.findViewById(R.id.et_contact_number);
        etDateSeen = (EditText) rootView.findViewById(R.id.et_date);
        etLocSeen = (EditText) rootView.findViewById(R.id.et_location);
        etContactName.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        etContactNo.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        etDateSeen.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        etLocSeen.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        // These messages match the ones submit sets, so a field shows the same error whichever
        // check finds it empty.
        setErrorPrompts(etContactName, "Contact name cannot be empty!");
        setErrorPrompts(etContactNo, "Contact number cannot be empty!");
        setErrorPrompts(etDateSeen, "Last date seen cannot be empty!");
        setErrorPrompts(etLocSeen, "Last location seen cannot be empty!");

        Button submit = (Button) rootView.findViewById(R.id.btn_submit);
        submit.setTypeface(GeekFont.getNormalTypeFace(getContext()));
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });

        // Both calls must come after the EditText lookups, since setupDateSeenDialog attaches
        // listeners to etDateSeen.
        setupDateSeenDialog();
        setupPhotoDialog();
    }

    /**
     * Runs the check on every focus change, both gaining and losing focus. An empty field gets msg
     * and a non-empty one has its error cleared. Only zero length counts as empty here, while
     * submit trims first, so a field holding only spaces passes this check but fails in submit.
     */
    private void setErrorPrompts(final EditText et, final String msg)
    {
        et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (TextUtils.isEmpty(et.getText().toString()))
                {
                    et.setError(msg);
                }
                else
                {
                    et.setError(null);
                }
            }
        });
    }

    private void setupDateSeenDialog()
    {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so it is passed
        // through unchanged.
        datePickerDialog = new GeekDatePickerDialog(getContext(), new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // The click listener covers a tap on the field when it already has focus, because no focus
        // change fires then.
        etDateSeen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!datePickerDialog.isShowing())
                {
                    datePickerDialog.show();
                }
            }
        });

        // A view keeps one focus listener, so this one replaces the error prompt set earlier for
        // etDateSeen. An empty date is then flagged only by submit.
        etDateSeen.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (!datePickerDialog.isShowing())
                    {
                        datePickerDialog.show();
                    }
                }
                else
                {
                    // Losing focus, for example when PickDate moves focus to the location field,
                    // closes the picker.
                    datePickerDialog.dismiss();
                }
            }
        });
    }

    private void setupPhotoDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Upload Photo");
        builder.setMessage("Please choose how you want to upload a photo.");
        // Capture is the positive button and Gallery the negative one. The dialog is only created
        // here and is shown by the image click listener.
        builder.setPositiveButton("Capture", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                startCamera();
            }
        });
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                startGallery();
            }
        });

        mPhotoDialog = builder.create();
    }

    private void startCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this file, as most camera apps return no data URI.
        mImageCaptureUri = Uri.fromFile(new File(GeekConstants.CAMERA_CAPTURE_FILE));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // The result comes back to onActivityResult under PICK_FROM_CAMERA, and the photo sits in
        // the file named in EXTRA_OUTPUT.
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    private void startGallery()
    {
        // Picks from the shared external image collection, and the result comes back under
        // PICK_FROM_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_FROM_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "========================================================================== resultCode: " + resultCode);
        Log.d("TEST", "  ");
        Log.d("TEST", "========================================================================== requestCode: " + requestCode);
        // A cancelled or failed result for any request is ignored, which leaves mImageCaptureUri
        // and mImageFile as they were.
        if (resultCode == android.app.Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case PICK_FROM_CAMERA: // get uri
                    Log.d("TEST", "===== PICK_FROM_CAMERA =====");
                    pickFromCamera(data);
                    break;
                // Both the camera and gallery paths end here once the crop app returns. The file
                // written by cropFromCamera is what setMissingImage then decodes, so the two calls
                // must stay in this order; with no crop saved yet there is nothing to show.
                case CROP_FROM_CAMERA: // do crop
                    Log.d("TEST", "===== CROP_FROM_CAMERA =====");
                    cropFromCamera(data);
                    if (mImageFile != null) setMissingImage();
                    break;
                // The gallery path sets the chosen image as the crop source and opens the crop
                // step, just as the camera path does.
                case PICK_FROM_FILE:
                    Log.d("TEST", "===== PICK_FROM_GALLERY =====");
                    pickFromGallery(data);
                    break;
            }
        }
    }

    private void pickFromCamera(Intent data)
    {
        // A URI that the capture app returns is used as the source for the crop; else the
        // output file set in startCamera.
        if (data != null && data.getData() != null) mImageCaptureUri = data.getData();
        doCrop();
    }

    private void pickFromGallery(Intent data)
    {
        // The content URI of the picked image becomes the source that doCrop hands to the crop
        // app.
        mImageCaptureUri = data.getData();
        doCrop();
    }

    /**
     * Reads the bitmap that the crop app returns under the data extra, which doCrop requests
     * through return-data. It writes that bitmap as a PNG into the profile picture directory,
     * records it in mImageFile, and then deletes the file at mImageCaptureUri's path. Any
     * exception is only printed, and when extras are null mImageFile keeps its earlier value.
     */
    public void cropFromCamera(Intent data)
    {
        try
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                Bitmap photo = extras.getParcelable("data");
                // The name has fourteen digits at one-second resolution, so two crops in the same
                // second get the same file name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                // One Date object is formatted twice, so the path written to and the path kept in
                // mImageFile always name the same file.
                Date date = new Date();

                // This is the file that will be
                // uploaded to server.
                FileOutputStream out = new FileOutputStream(GeekConstants.PROFILE_PIC_DIRECTORY + dateFormat.format(date) + ".png");
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                mImageFile = new File(GeekConstants.PROFILE_PIC_DIRECTORY + dateFormat.format(date) + ".png");
            }

            // delete temporary file
            File f = new File(mImageCaptureUri.getPath());
            if (f.exists())
            {
                f.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends mImageCaptureUri to an activity that handles the crop action and asks for a 256 by 256
     * square returned as inline data. If no app resolves, it only shows a toast. If exactly one
     * app resolves, that app is launched directly. If several resolve, the user chooses from a
     * dialog listing each app's label and icon.
     */
    private void doCrop()
    {
        final ArrayList<GeekCropOption> cropOptions = new ArrayList<GeekCropOption>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0)
        {
            Toast.makeText(getContext(), "Can not find image crop app", Toast.LENGTH_SHORT).show();
        }
        else
        {
            intent.setData(mImageCaptureUri);

            // With a 1:1 aspect ratio and 256 by 256 output, the result is square. return-data
            // asks for the bitmap in the result extras, where cropFromCamera looks for it.
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("return-data", true);

            if (size == 1)
            {
                // The base intent is copied so that pinning a component does not change it. The
                // multi-app branch does the same for each option.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                startActivityForResult(i, CROP_FROM_CAMERA);
            }
            else
            {
                for (ResolveInfo res : list)
                {
                    final GeekCropOption co = new GeekCropOption();

                    co.title = getActivity().getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getActivity().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                GeekCropOptionAdapter adapter = new GeekCropOptionAdapter(getContext(), cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Choose Crop App");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // item is the clicked row position, used as an index into cropOptions, the
                        // list given to the adapter.
                        startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });

                // Cancelling the chooser removes the camera's capture file and clears the URI, so
                // nothing is left for a later crop result to use. A gallery photo stays.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        if (mImageCaptureUri != null)
                        {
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

    /**
     * mImageFile must already be set; onActivityResult calls this only once a crop was saved.
     */
    private void setMissingImage()
    {
        Bitmap myBitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath());
        mImageView.setImageBitmap(myBitmap);
        // FIT_XY stretches the bitmap to the view bounds, the same scaling the card image uses.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The fields are checked from last to first, so the final requestFocus lands on the topmost
     * empty field. For example, with contact number and location both empty, both get errors and
     * focus ends on contact number.
     */
    private void submit()
    {
        boolean hasEmpty = false;
        if (etLocSeen.getText().toString().trim().equals(""))
        {
            hasEmpty = true;
            etLocSeen.setError("Last location seen cannot be empty!");
            etLocSeen.requestFocus();
        }

        if (etDateSeen.getText().toString().trim().equals(""))
        {
            hasEmpty = true;
            etDateSeen.setError("Last date seen cannot be empty!");
            etDateSeen.requestFocus();
        }

        if (etContactNo.getText().toString().trim().equals(""))
        {
            hasEmpty = true;
            etContactNo.setError("Contact number cannot be empty!");
            etContactNo.requestFocus();
        }

        if (etContactName.getText().toString().trim().equals(""))
        {
            hasEmpty = true;
            etContactName.setError("Contact name cannot be empty!");
            etContactName.requestFocus();
        }

        if (!hasEmpty)
        {
            // The progress dialog is shown only after the network check. Every later failure path,
            // and the final success path, hides it again.
            if (!GeekUtility.isNetworkAvailable(getContext()))
            {
                Toast.makeText(getContext(), "Post failed, no internet connection.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                GeekUtility.showProgressDialog(getContext(), getString(R.string.status_loading));

                // Save profile pic
                if (mImageFile != null)
                {
                    // The saved PNG is decoded and re-encoded into bytes, and the ParseFile takes
                    // the cropped file's name.
                    Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath());
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] image = stream.toByteArray();

                    final ParseFile personPic = new ParseFile(mImageFile.getName(), image);
                    // The record is saved only after the photo upload succeeds. The getContext
                    // check skips the toast if the fragment has been detached by the time the
                    // callback runs.
                    personPic.saveInBackground(new SaveCallback()
                    {
                        @Override
                        public void done(ParseException e)
                        {
                            if (e == null)
                            {
                                uploadParseObject(personPic);
                            }
                            else
                            {
                                Log.d("TEST", "********** ERROR @ postSeen().saveProfilePic **********");
                                e.printStackTrace();
                                if (getContext() != null) Toast.makeText(getContext(), "Post failed, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                GeekUtility.hideProgressDialog(getContext());
                            }
                        }
                    });
                }
                else
                {
                    // Without a cropped photo, the record is saved with no personPic field.
                    uploadParseObject(null);
                }
            }
        }
    }

    /**
     * Parses the date text with a full month name, a day with or without a leading zero, and a
     * four-digit year, which accepts PickDate's two-digit day. If the text does not parse, date
     * keeps the time of submission.
     */
    private void uploadParseObject(ParseFile personPic)
    {
        Date date = new Date();
        try
        {
            DateFormat format = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
            date = format.parse(etDateSeen.getText().toString());
        }
        catch (Exception exp)
        {
            Log.d("TEST", "********** ERROR @ postSeen().parseDate **********");
            exp.printStackTrace();
        }

        Log.d("TEST", "********** date str: " + etDateSeen.getText().toString());
        Log.d("TEST", "********** date: " + date);

        // Save spotted location
        ParseObject obj = new ParseObject("LocationSpotted");

        if (personPic != null)
        {
            obj.put("personPic", personPic);
        }
        obj.put("personObjectId", mPerson.getObjectId());
        obj.put("informantName", etContactName.getText().toString());
        obj.put("informantContactNo", etContactNo.getText().toString());
        obj.put("dateSpotted", date);
        obj.put("address", etLocSeen.getText().toString());

        // Success moves on to the status update. Failure shows the error and hides the progress
        // dialog, and no status change is made.
        obj.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                if (e == null)
                {
                    personSeenUpdate(mPerson.getObjectId());
                }
                else
                {
                    Log.d("TEST", "********** ERROR @ postSeen().saveParseObject **********");
                    e.printStackTrace();
                    if (getContext() != null) Toast.makeText(getContext(), "Post failed, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    GeekUtility.hideProgressDialog(getContext());
                }
            }
        });
    }

    /**
     * createWithoutData makes a reference to the existing record by its id, so the status change
     * is saved without first fetching the record.
     */
    private void personSeenUpdate(String personID)
    {
        ParseObject person = ParseObject.createWithoutData("MissingPerson", personID);
        person.put("status", "seen");
        person.saveInBackground(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                // A fragment detached meanwhile (rotated) has nothing left to show the result on.
                if (getContext() == null)
                {
                    GeekUtility.hideProgressDialog(null);
                    return;
                }
                // On success, the container is replaced with the home fragment, the drawer
                // selection is moved to home, and the options menu is rebuilt before the dialog is
                // hidden.
                if (e == null)
                {
                    Toast.makeText(getContext(), "Post success!", Toast.LENGTH_SHORT).show();
                    Fragment fragment = HomeFragment.newInstance();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                    ((MainActivity) getActivity()).getNavigationDrawerFragment().selectItem(GeekConstants.DRAWER_INDEX_HOME);
                    getActivity().supportInvalidateOptionsMenu();
                    GeekUtility.hideProgressDialog(getContext());
                }
                else
                {
                    // By this point the LocationSpotted record has already been saved. Only the
                    // status change failed.
                    Log.d("TEST", "********** ERROR @ personSeenUpdate().saveSeenSatus **********");
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Post failed, " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    GeekUtility.hideProgressDialog(getContext());
                }
            }
        });
    }

    /**
     * Turns a picked date into the text of the date field and then moves the user on to the
     * location field.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            view.updateDate(year, monthOfYear, dayOfMonth);
            // monthOfYear is zero-based, so one is added. Picking the third month on day 5 builds
            // year-3-5, which matches the yyyy-M-d input pattern given to changeDateFormat.
            String dateStr = GeekUtility.changeDateFormat(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, "yyyy-M-d", "MMMM dd, yyyy");
            etDateSeen.setText(dateStr);
            datePickerDialog.dismiss();
            // Moving focus to location also fires the date field's focus listener, which dismisses
            // the picker as well.
            etLocSeen.requestFocus();
        }
    }
}
