/*
 * Shows the terms text in the app's normal font and closes with a fade-in and slide-down animation
 * when Back is pressed.
 */
package com.dornevex.turase2.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dornevex.turase2.R;
import com.dornevex.turase2.util.GeekFont;

/**
 * Shows the terms and conditions; opened from the sign-up form.
 */
public class TermsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ((TextView) findViewById(R.id.tv_terms)).setTypeface(GeekFont.getNormalTypeFace(this));
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; overridePendingTransition must follow finish
        // so it replaces that exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.slide_out_to_bottom);
    }
}
