package com.raltalix.digivents.ui.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text drawn with the FontAwesome icon font (assets/fonts), whose glyphs are the fa_ strings.
 */
public class TextAwesome extends TextView {
    private static Typeface font;

    public TextAwesome(Context context) {
        this(context, null);
    }

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (font == null)
            font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        setTypeface(font);
    }
}
