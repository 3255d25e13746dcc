package com.raltalix.digivents;

import android.graphics.Typeface;

/**
 * The app's fonts: the system's, in regular and bold.
 */
public final class FontSettings {

    public static Typeface getFont(Digivents c) {
        return Typeface.DEFAULT;
    }

    public static Typeface getFontBold(Digivents c) {
        return Typeface.DEFAULT_BOLD;
    }
}
