/*
 * Loads regular or bold typefaces from TTF files in the app's assets; each call creates a fresh
 * Typeface and nothing is cached.
 */
package com.dornevex.turase2.util;

import android.content.Context;
import android.graphics.Typeface;

public class GeekFont {
    public static Typeface getNormalTypeFace(Context ctx) {

        return Typeface.createFromAsset(ctx.getAssets(), "helvetica_neue_regular.ttf");
    }

    public static Typeface getBoldTypeFace(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), "helvetica_neue_bold.ttf");
    }
}
