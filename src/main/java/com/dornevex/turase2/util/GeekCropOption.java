/*
 * Groups a display title, icon and launch Intent into one option.
 */
package com.dornevex.turase2.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class GeekCropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
