package com.dornevex.turase2.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The app's date picker, e.g. for the date a missing person was seen.
 */
public class GeekDatePickerDialog extends DatePickerDialog {

    public GeekDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        // month is zero-based, as DatePickerDialog takes it.
        super(context, listener, year, month, day);
    }
}
