package com.dornevex.turase2.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.dornevex.turase2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GeekUtility {

    /**
     * The one progress dialog of the app; showing a new one first hides the old one.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Silent check: true when a network connection is up.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkAvailable, but tells the user when there is no connection.
     */
    public static boolean checkConnection(Context ctx) {
        if (isNetworkAvailable(ctx)) return true;
        Toast.makeText(ctx, "No internet connection.", Toast.LENGTH_SHORT).show();
        return false;
    }

    public static void showProgressDialog(Context ctx, String message) {
        hideProgressDialog(ctx);
        // Indeterminate and not cancelable by the user, so it stays until hideProgressDialog.
        mProgressDialog = ProgressDialog.show(ctx, null, message, true, false);
    }

    /**
     * May be called more than once, from any thread, or with no dialog showing.
     */
    public static void hideProgressDialog(Context ctx) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Re-formats a date string, e.g. "2019-1-5" from "yyyy-M-d" to "MMMM dd, yyyy" gives
     * "January 05, 2019". Month names are English. Text that does not match fromPattern is
     * returned as it is.
     */
    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // New formatters on every call, since SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(toPattern, Locale.ENGLISH)
                    .format(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Loads a banner into the AdView of the given screen.
     */
    public static void startAdMob(Context ctx, View rootView) {
        AdView adView = (AdView) rootView.findViewById(R.id.ad_view);
        // rootView's layout must hold a view with id ad_view; a default request is sent.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
