/*
 * Wraps the app's private SharedPreferences file "TurasePreferences" to store a notification flag,
 * an inc-found flag and a measurement choice. Each save method opens its own editor and writes
 * with commit, so the value is persisted before the method returns. The getters fall back to
 * false, false and "english" when nothing has been saved.
 */
package com.dornevex.turase2.model;

import android.content.Context;
import android.content.SharedPreferences;

public class TuraseSettings {

    SharedPreferences mSharedPreferences;

    public TuraseSettings(Context ctx) {
        mSharedPreferences = ctx.getSharedPreferences("TurasePreferences", Context.MODE_PRIVATE);
    }

    public void saveNotificationStatus(boolean status) {

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("TurasePreferencesNotification", status);
        // commit writes synchronously on the calling thread; its boolean success result is
        // ignored.
        mEditor.commit();
    }

    public void saveIncFoundStatus(boolean status) {

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("TurasePreferencesIncFound", status);
        mEditor.commit();
    }

    public void saveMeasurementChoice(String measurement) {

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("TurasePreferencesMeasurement", measurement);
        mEditor.commit();
    }

    public boolean getNotificationStatus() {
        return mSharedPreferences.getBoolean("TurasePreferencesNotification", false);
    }

    public boolean getIncFoundStatus() {
        return mSharedPreferences.getBoolean("TurasePreferencesIncFound", false);
    }

    public String getMeasurementChoice() {
        return mSharedPreferences.getString("TurasePreferencesMeasurement", "english");
    }
}
