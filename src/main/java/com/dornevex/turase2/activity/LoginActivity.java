/*
 * Starts Parse with its local datastore, builds the login form and its dialogs, creates the app
 * folders and prunes duplicate profile pictures, then fetches every MissingPerson record in the
 * background. Each fetched record is pinned locally and turned into a MissingPerson kept in a
 * list. When parsing finishes, load waits one second on a worker thread and posts MSG_DONE_LOADING
 * to the main-thread handler. The handler goes straight to MainActivity if Parse already has a
 * signed-in user; otherwise it animates the form in. From then on, onClick routes sign in, sign
 * up, forgot password and skip, and failures share a single error dialog.
 */
package com.dornevex.turase2.activity;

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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.dornevex.turase2.R;
import com.dornevex.turase2.data.GeekConstants;
import com.dornevex.turase2.model.MissingPerson;
import com.dornevex.turase2.util.GeekFileUtility;
import com.dornevex.turase2.util.GeekFont;
import com.dornevex.turase2.util.GeekUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {
    
    
    // fields
    private final static int MSG_DONE_LOADING=0;
    
    /**
     * Replaced with an empty list on every getDataFromParse call, then filled with one
     * MissingPerson per fetched record.
     */
    private ArrayList<MissingPerson> missingPersons;
    /**
     * Shared by startup, query and login failures; every caller checks isShowing before setting a
     * message, so an error already on screen is not overwritten.
     */
    private AlertDialog mErrorDialog;
    /**
     * Built once in setupViews; onClick shows it only when it is not already showing.
     */
    private AlertDialog mForgotPassword;
    
    // views
    private ImageView imgLogo;
    /**
     * The handler makes this visible only when no user is signed in; whether it is shown decides
     * if closing the error dialog finishes the activity.
     */
    private LinearLayout parentLogin;
    private EditText email;
    private EditText pword;
    
    
    
    /*****************************************************************************************
     *  Lifecycle methods
     *****************************************************************************************/
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.d("TEST",">>>>>>>>>>>>>>>>>>>> SplashActivity <<<<<<<<<<<<<<<<<<<<");
        // Parse must be initialized before the query runs, and setupViews must create mErrorDialog
        // before the query's callback can report a failure, so this order matters.
        setupData();
        setupViews();
        setupDirectories();
        getDataFromParse();
    }
    
    /**
     * Sign in and sign up do nothing when GeekUtility.checkConnection reports no connection, while
     * forgot password and skip are not gated.
     */
    @Override public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_sign_in:
                if(GeekUtility.checkConnection(this)){
                    login();
                }
                break;
            case R.id.tv_sign_up:
                if(GeekUtility.checkConnection(this)){
                    startRegistrationActivity();
                }
                break;
            case R.id.tv_forgot:
                if (!mForgotPassword.isShowing()) mForgotPassword.show();
                break;
            case R.id.tv_skip:
                // Skip opens MainActivity without any login and finishes this screen.
                startMainActivity();
                break;
        }
    }
    
    
    
    /*****************************************************************************************
     *  Setup methods
     *****************************************************************************************/
    private void setupDirectories(){
        // Both folders are created first so the listing below reads the profile picture folder
        // after it has been made.
        GeekFileUtility.createDirectory(GeekConstants.TURASE_DIRECTORY);
        GeekFileUtility.createDirectory(GeekConstants.PROFILE_PIC_DIRECTORY);
        
        // remove duplicate image files
        File dir=new File(GeekConstants.PROFILE_PIC_DIRECTORY);
        GeekFileUtility.removeDuplicateImageFiles(dir.listFiles());
    }
    
    /**
     * Created on the main thread, so the view work after load's delay runs on the UI thread;
     * load's worker thread only posts the message.
     */
    private Handler mHandler=new Handler(){
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DONE_LOADING:
                    // A screen left or being recreated meanwhile has nothing more to do.
                    if (isFinishing() || isChangingConfigurations()) break;
                    // A session Parse already holds bypasses the form; otherwise the logo slides
                    // in and the form fades in.
                    if (ParseUser.getCurrentUser() != null) {
                        startMainActivity();
                    }else{
                        // start animations
                        imgLogo.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.slide_in_from_bottom1));
                        parentLogin.setVisibility(View.VISIBLE);
                        parentLogin.startAnimation(AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fadein));
                    }
                    break;
            }
        }
    };
    
    private void setupData() {
        setupParse();
    }
    
    private void setupParse() {
        try {
            // The local datastore is enabled before initialize, and the pinInBackground calls in
            // getDataFromParse depend on it.
            Parse.enableLocalDatastore(this);
            Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        }catch (Exception e){
            // Failures are only logged; onCreate still builds the views and starts the query.
            Log.d("TEST","********** ERROR @ LoginActivity.setupParse() **********");
            e.printStackTrace();
        }
    }
    
    private void getDataFromParse(){
        missingPersons=new ArrayList<MissingPerson>();
        // No constraints are added, so every MissingPerson object the query returns is read.
        ParseQuery<ParseObject> query=ParseQuery.getQuery("MissingPerson");
        query.findInBackground(new FindCallback<ParseObject>(){
            @Override public void done(List<ParseObject> list, ParseException e) {
                // A null list is treated as a connection failure whatever e holds, and load() is
                // not called. The screen stays on the logo, and closing the dialog finishes the
                // activity because the form was never shown.
                if(list==null){
                    if (!mErrorDialog.isShowing()){
                        mErrorDialog.setMessage("Unable to start TURASE, please check your connection then try again.");
                        mErrorDialog.show();
                    }
                }else {
                    if (e==null){
                        try {
                            Log.d("TEST","---------------------> total missing persons: "+list.size());
                            // An empty result skips the loop but still reaches load().
                            if (list.size()>0) {
                                // An exception while reading any record, such as a missing number
                                // or profile picture, lands in the catch below. It stops the loop
                                // and skips load().
                                for (ParseObject p : list) {
                    
                                    // pin to local data store
                                    p.pinInBackground();
                    
                                    String objectId=p.getObjectId();
                                    String name=p.getString("name");
                                    String description=p.getString("description");
                                    int age=p.getInt("age");
                                    float height=p.getNumber("height").floatValue();
                                    float weight=p.getNumber("weight").floatValue();
                                    String lastLocSeen=p.getString("lastLocSeen");
                                    String status=p.getString("status");
                                    Date createdAt=p.getCreatedAt();
                                    Date updatedAt=p.getUpdatedAt();
                                    String createdBy=p.getString("createdBy");
                                    ParseFile pf=p.getParseFile("profilePic");
                                    // Only the picture's URL is kept; the image itself is not
                                    // downloaded here.
                                    String imgUrl=pf.getUrl();
                                    MissingPerson mp=new MissingPerson(objectId, name, description, imgUrl, age, height, weight, lastLocSeen, status, createdAt, updatedAt, createdBy);
                                    missingPersons.add(mp);
                                }
                            }
                
                            Log.d("TEST","---------------------> Done parsing!");
                            // load() runs once the persons are parsed, so the form (or MainActivity)
                            // comes after the preload.
                            load();
                        }catch (Exception ex){
                            Log.d("TEST","********** ERROR @ LoginActivity.getDataFromParse() err 1 **********");
                            ex.printStackTrace();
                            // Same outcome as the null-list case: the form is still hidden, so
                            // closing this dialog ends the activity.
                            if (!mErrorDialog.isShowing()){
                                mErrorDialog.setMessage("Unable to start TURASE, "+ex.getMessage());
                                mErrorDialog.show();
                            }
                        }
                    }else {
                        Log.d("TEST","********** ERROR @ LoginActivity.getDataFromParse() err 2 **********");
                        e.printStackTrace();
                        if (!mErrorDialog.isShowing()){
                            mErrorDialog.setMessage("Unable to start TURASE, "+e.getMessage());
                            mErrorDialog.show();
                        }
                    }
                }
            }
        });
    }
    
    private void setupViews() {
        imgLogo=(ImageView)findViewById(R.id.img_logo);
        parentLogin=(LinearLayout)findViewById(R.id.parent_login);
        email=(EditText)findViewById(R.id.et_email);
        pword=(EditText)findViewById(R.id.et_pword);
        Button signIn=(Button)findViewById(R.id.btn_sign_in);
        TextView signUp=(TextView)findViewById(R.id.tv_sign_up);
        TextView forgotPword=(TextView)findViewById(R.id.tv_forgot);
        TextView skip=(TextView)findViewById(R.id.tv_skip);
        TextView buildText=(TextView)findViewById(R.id.tv_version);
        
        // set fonts
        email.setTypeface(GeekFont.getNormalTypeFace(this));
        pword.setTypeface(GeekFont.getNormalTypeFace(this));
        signIn.setTypeface(GeekFont.getNormalTypeFace(this));
        signUp.setTypeface(GeekFont.getNormalTypeFace(this));
        forgotPword.setTypeface(GeekFont.getNormalTypeFace(this));
        skip.setTypeface(GeekFont.getNormalTypeFace(this));
        buildText.setTypeface(GeekFont.getNormalTypeFace(this));
        
        // set listeners
        signIn.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPword.setOnClickListener(this);
        skip.setOnClickListener(this);
        
        // set version
        String name="1.0";
        // Fallback values: if the package lookup throws, the label reads "Version: 1.0 | Build:
        // 2014".
        int code=2014;
        try{
            // If the first lookup throws, both values keep their defaults; if only the second
            // throws, the real name is shown with the default code.
            name=getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            code=getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        }catch (Exception e){
            e.printStackTrace();
        }
        buildText.setText("Version: "+name+" | Build: "+code);
    
        
        // set error prompts
        setErrorPrompts(email,"Email cannot be empty!");
        setErrorPrompts(pword,"Password cannot be empty!");
        
        // setup dialogs
        setupErrorDialog();
        // The dialogs are created last, but still before getDataFromParse is called in onCreate.
        setupForgotPasswordDialog();
    }
    
    /**
     * Runs on every focus change, gained or lost. Empty text shows msg and any text clears the
     * error. Whitespace counts as text here, unlike the trimmed check in the forgot-password
     * dialog.
     */
    private void setErrorPrompts(final EditText et, final String msg){
        et.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (TextUtils.isEmpty(et.getText().toString())){
                    et.setError(msg);
                }else{
                    et.setError(null);
                }
            }
        });
    }
    
    /**
     * Built once; each caller replaces the placeholder message before showing it.
     */
    private void setupErrorDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Not cancelable, so the Close button is the way out and its handler decides whether to
        // finish.
        builder.setCancelable(false);
        builder.setTitle("Error");
        builder.setMessage("Unknown error occurred.");
        builder.setPositiveButton("Close",new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which) {
                mErrorDialog.dismiss();
                // A failure before the form appeared, from startup or the query, ends the activity
                // on close. After the form is visible, the user stays here to retry.
                if (!parentLogin.isShown()) finish();
            }
        });
        mErrorDialog=builder.create();
    }
    
    /**
     * Inflates a custom layout whose email field is separate from the login form's email field.
     */
    private void setupForgotPasswordDialog(){
        View view=getLayoutInflater().inflate(R.layout.dialog_forgot_password,null);
    
        // set views
        TextView title=(TextView)view.findViewById(R.id.lbl_title);
        TextView message=(TextView)view.findViewById(R.id.lbl_message);
        title.setTypeface(GeekFont.getBoldTypeFace(this));
        message.setTypeface(GeekFont.getNormalTypeFace(this));
    
        final EditText email=(EditText)view.findViewById(R.id.et_email);
        email.setTypeface(GeekFont.getNormalTypeFace(this));
        final Button submit=(Button)view.findViewById(R.id.btn_submit);
        submit.setTypeface(GeekFont.getNormalTypeFace(this));
        submit.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                if (email.getText().toString().trim().isEmpty()){
                    email.setError("Email cannot be empty!");
                    email.requestFocus();
                }else {
                    submitForgotPassword(email.getText().toString().trim());
                }
            }
        });
    
        // create the dialog
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setView(view);
        mForgotPassword=builder.create();
    }
    
    private void submitForgotPassword(final String email){
        // The callback hides this progress dialog before handling either outcome.
        GeekUtility.showProgressDialog(this,"Loading...");
        ParseUser.requestPasswordResetInBackground(email,new RequestPasswordResetCallback(){
            @Override public void done(ParseException e) {
                
                // dismiss loading dialog
                GeekUtility.hideProgressDialog(LoginActivity.this);
                
                // show success or failure
                if (e==null){
                    AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Success");
                    builder.setMessage("An email was successfully sent with password reset instructions to "+email+".");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Success also closes the forgot-password dialog behind the alert; on
                            // failure it stays open so the address can be corrected.
                            if (mForgotPassword.isShowing()) mForgotPassword.dismiss();
                        }
                    });
                    builder.create().show();
                }else{
                    String err=e.getMessage();
                    // Any message containing "i/o" in any case is swapped for a connection hint,
                    // giving "Unable to process your request, please check your internet
                    // connection."
                    if (err.toLowerCase().contains("i/o")) err="please check your internet connection.";
                    AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle("Failed");
                    builder.setMessage("Unable to process your request, "+err);
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
    }
    
    
    
    
    
    /*****************************************************************************************
     *  Helper methods
     *****************************************************************************************/
    private void load(){
        // A worker thread waits one second and then posts MSG_DONE_LOADING so the UI work happens
        // on the main thread. If the sleep throws, no message is sent and the screen stays on the
        // logo.
        new Thread(){
            @Override public void run() {
                try{
                    sleep(1000);
                    mHandler.sendEmptyMessage(MSG_DONE_LOADING);
                }catch (Exception e){
                    Log.d("TEST","********** ERROR @ load() **********");
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    
    
    /**
     * Start the registration activity
     */
    private void startRegistrationActivity(){
        // This screen is not finished, so going back from registration returns to the login form.
        Intent i=new Intent(this,RegistrationActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.fadeout);
    }
    
    /**
     * Start the MainActivity
     */
    private void startMainActivity(){
        Intent i=new Intent(this,MainActivity.class);
        startActivity(i);
        // Finishing removes login from the back stack, so back from MainActivity does not return
        // here. The transition is set after startActivity and finish so it applies to this switch.
        finish();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
    }
    
    /**
     * Call to login user
     */
    private void login(){
        // No trimming is done. Password is checked before email, so when both are empty the email
        // field takes focus last. The background login starts only when neither field is empty.
        boolean hasEmpty=false;
        if (pword.getText().toString().isEmpty()){
            hasEmpty=true;
            pword.setError("Password cannot be empty!");
            pword.requestFocus();
        }
        if (email.getText().toString().isEmpty()){
            hasEmpty=true;
            email.setError("Email cannot be empty!");
            email.requestFocus();
        }
    
        if (!hasEmpty){
            // Stays up until the login callback, which hides it before handling any outcome.
            GeekUtility.showProgressDialog(this,getString(R.string.status_loading));
            ParseUser.logInInBackground(email.getText().toString(),pword.getText().toString(),new LogInCallback(){
                @Override public void done(ParseUser parseUser, ParseException e) {
                    GeekUtility.hideProgressDialog(LoginActivity.this);
                    // The form is visible by now, so closing this error keeps the user on the
                    // screen to retry.
                    if(e!=null){
                        if (!mErrorDialog.isShowing()){
                            mErrorDialog.setMessage("Unable to login, "+e.getMessage());
                            mErrorDialog.show();
                        }
                    }else{
                        // A null user with no error is reported as "User not found."
                        if(parseUser!=null){
                            startMainActivity();
                        }else{
                            if (!mErrorDialog.isShowing()){
                                mErrorDialog.setMessage("User not found.");
                                mErrorDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }
}
