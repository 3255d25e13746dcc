/*
 * Derives the app's theme colors and rounded background drawables from the current Evento held by
 * the application data, with fixed fallbacks when there is no Evento or a color string is missing
 * or unparseable. Hex strings go through parseColor. The nested ActionBar, Buttons, Cell and Chat
 * groups each pick their source field and fallback, and getGradientDrawable turns the chosen int
 * into a GradientDrawable with the shared corner radius. Buttons and the Chat send layout reuse
 * the ActionBar colors, and the dark and light variants come from scaling RGB channels. The corner
 * radius is read from resources once and then kept in a static field.
 */
package com.raltalix.digivents;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.raltalix.digivents.domain.models.Evento;

public final class ThemeSettings {

    /**
     * Cached corner radius in pixels; -1 marks it as not yet loaded.
     */
    private static float _cornerRadius = -1;

    /**
     * Re-fetched on every call, so each getter sees whatever Evento the application data holds at
     * that moment.
     */
    private static Evento evento(Digivents c){
        return c.getApplicationData().evento();
    }

    /**
     * Returns defaultColor for null, empty or unparseable input, because the catch also covers the
     * exception Color.parseColor throws on a bad string.
     */
    private static int parseColor(String value, int defaultColor){
        try{
            if(value != null && !value.isEmpty())
                return Color.parseColor(value);
            else
                return defaultColor;
        }
        catch (Exception ex) {
            return defaultColor;
        }
    }

    /**
     * Returns null instead of a drawable for Color.TRANSPARENT, which is what a missing theme
     * color turns into in textFillColor, ActionBar.fillColor and Cell.fillColor;
     * setBackground(null) then leaves a view with no background.
     */
    public static Drawable getGradientDrawable(Digivents c, int color) {
        if (color == Color.TRANSPARENT)
            return null;
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(cornerRadius(c));
        gd.setColor(color);
        return gd;
    }

    /**
     * Replaces only the alpha byte: alpha 128 on an opaque color keeps its RGB and gives a
     * half-transparent fill. The transparency check runs on the input color, before the new alpha
     * is applied.
     */
    public static Drawable getGradientDrawableWithAlpha(Digivents c, int color, int alpha) {
        if (color == Color.TRANSPARENT)
            return null;

        int colorWithAlpha = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(cornerRadius(c));
        gd.setColor(colorWithAlpha);
        return gd;
    }

    /**
     * Scales each RGB channel by 0.7 and keeps alpha, so a channel of 200 becomes 140; transparent
     * is returned unchanged.
     */
    private static int darkColorOf(int color) {
        if (color == Color.TRANSPARENT)
            return color;
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = Math.round(red * .7f);
        green = Math.round(green * .7f);
        blue = Math.round(blue * .7f);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Scales channels by 1.1, but if any channel would pass 255 the whole color is darkened
     * instead: a channel of 200 gives 220, while 240 would give 264, so that color goes through
     * darkColorOf and 240 becomes 168. White is caught up front for the same reason.
     */
    private static int lightColorOf(int color) {
        if (color == Color.TRANSPARENT)
            return color;
        if (color == Color.WHITE)
            return darkColorOf(color);

        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = Math.round(red * 1.1f);
        green = Math.round(green * 1.1f);
        blue = Math.round(blue * 1.1f);

        if (red > 255 || green > 255 || blue > 255)
            return darkColorOf(color);

        return Color.argb(alpha, red, green, blue);
    }


    /**
     * Restituisce l'angolo di curvatura per i bottoni e le celle
     */
    public static float cornerRadius(Digivents c) {
        // Only the first call needs c to read R.dimen.corner_radius; later calls return the cached
        // value and ignore c.
        if (_cornerRadius != -1)
            return _cornerRadius;

        _cornerRadius = c.getResources().getDimension(R.dimen.corner_radius);

        return _cornerRadius;
    }

    public static int textColorDefault(Digivents c) {
        return parseColor(textColorHexDefault(c), Color.BLACK);
    }

    public static int textColor(Digivents c, String colorHex) {
        return parseColor(colorHex, Color.BLACK);
    }

    /**
     * The hex is returned unparsed, so a bad font color still comes back from here and only
     * textColorDefault falls back to black.
     */
    public static String textColorHexDefault(Digivents c) {
        if (evento(c) != null && evento(c).getFontColor() != null && !evento(c).getFontColor().isEmpty())
            return evento(c).getFontColor();
        else
            return "#000000";
    }

    /**
     * A null Evento and a missing or unparseable bgTextColor both give Color.TRANSPARENT, and
     * getTextBackgroundDrawable then returns null.
     */
    public static int textFillColor(Digivents c){
        if (evento(c) != null)
            return parseColor(evento(c).getBgTextColor(), Color.TRANSPARENT);
        else
            return Color.TRANSPARENT;
    }

    public static Drawable getTextBackgroundDrawable(Digivents c){
        return getGradientDrawable(c, textFillColor(c));
    }



    //=== ACTIONBAR
    public static class ActionBar {

        /**
         * Without an Evento the bar is light gray, but an Evento without a valid topBar color
         * gives transparent, so getBackgroundDrawable returns null in that case.
         */
        public static int fillColor(Digivents c) {
            if (evento(c) != null)
                return parseColor(evento(c).getTopBar(), Color.TRANSPARENT);
            else
                return Color.LTGRAY;
        }

        public static int textColor(Digivents c) {
            if (evento(c) != null)
                return parseColor(evento(c).getTopBarIconColor(), Color.DKGRAY);
            else
                return Color.DKGRAY;
        }

        public static int fillColorDark(Digivents c) {
            return darkColorOf(fillColor(c));
        }

        public static int fillColorLight(Digivents c) {
            return lightColorOf(fillColor(c));
        }

        public static Drawable getBackgroundDrawable(Digivents c) {
            return getGradientDrawable(c, fillColor(c));
        }

    }


    //=== BUTTONS
    public static class Buttons {

        /**
         * Alpha below 255 keeps light gray's RGB with the given alpha; 255 or more returns opaque
         * light gray.
         */
        public static int fillColorDefault(int alpha){
            if (alpha < 255) {
                return Color.argb(alpha, Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY));
            }
            else{
                return Color.LTGRAY;
            }
        }

        public static int fillColorDefault() {
            return fillColorDefault(255);
        }

        /**
         * Buttons share the action bar fill and icon colors.
         */
        public static int fillColor(Digivents c) {
            return ActionBar.fillColor(c);
        }

        public static int textColor(Digivents c) {
            return ActionBar.textColor(c);
        }

        public static int textColorDefault() {
            return Color.DKGRAY;
        }

        public static Drawable getBackgroundDrawableDefault(Digivents c) {
            return getGradientDrawable(c, fillColorDefault());
        }

        public static Drawable getBackgroundDrawable(Digivents c){
            return getGradientDrawable(c, fillColor(c));
        }

    }


    //=== CELLS
    public static class Cell {

        /**
         * Without an Evento the cell starts from light gray; with one, a missing or bad
         * bgCellColor stays transparent and is returned as is. Any other color has its alpha
         * forced to 180, which fillColorDark and fillColorLight then keep.
         */
        public static int fillColor(Digivents c) {
            int cellColor = Color.LTGRAY;
            if (evento(c) != null)
                cellColor = parseColor(evento(c).getBgCellColor(), Color.TRANSPARENT);

            if (cellColor == Color.TRANSPARENT)
                return cellColor;

            int alpha = 180;
            return Color.argb(alpha, Color.red(cellColor), Color.green(cellColor), Color.blue(cellColor));
        }

        public static int fillColorDark(Digivents c) {
            return darkColorOf(fillColor(c));
        }

        public static int fillColorLight(Digivents c) {
            return lightColorOf(fillColor(c));
        }

        /**
         * Falls back from the cell font color to the Evento font color, then to dark gray if that
         * is also empty or unparseable.
         */
        public static int textColor(Digivents c) {
            if (evento(c) != null) {
                String cellFontColor = evento(c).getCellFontColor();
                if (cellFontColor==null || cellFontColor.isEmpty())
                    cellFontColor = evento(c).getFontColor();

                return parseColor(cellFontColor, Color.DKGRAY);
            }
            else {
                return Color.DKGRAY;
            }
        }

        /**
         * Same lookup as textColor with alpha forced to 180, but with no Evento it returns opaque
         * dark gray.
         */
        public static int textColorAlpha(Digivents c) {
            if (evento(c) != null) {
                String cellFontColor = evento(c).getCellFontColor();
                if (cellFontColor==null || cellFontColor.isEmpty())
                    cellFontColor = evento(c).getFontColor();

                int color =  parseColor(cellFontColor, Color.DKGRAY);
                int alpha = 180;
                return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            }
            else {
                return Color.DKGRAY;
            }
        }

        /**
         * Returns the raw string, which can be null or empty when neither color is set; only
         * without an Evento is it built from dark gray, with the alpha byte masked off to leave
         * six hex digits.
         */
        public static String textColorHex(Digivents c) {
            if (evento(c) != null) {
                String cellFontColor = evento(c).getCellFontColor();
                if (cellFontColor==null || cellFontColor.isEmpty())
                    cellFontColor = evento(c).getFontColor();

                return cellFontColor;
            }
            else {
                return String.format("#%06X", (0xFFFFFF & Color.DKGRAY));
            }
        }

        public static Drawable getBackgroundDrawable(Digivents c) {
            return getGradientDrawable(c, fillColor(c));
        }

        /**
         * colorAlpha is used as given, so Color.TRANSPARENT yields null.
         */
        public static Drawable getBackgroundDrawable(Digivents c, int colorAlpha) {
            return getGradientDrawable(c, colorAlpha);
        }

        /**
         * An unset or unparseable string falls back to gray rather than transparent.
         */
        public static Drawable getBackgroundDrawable(Digivents c, String colorAlpha) {
            return getGradientDrawable(c, parseColor(colorAlpha, Color.GRAY));
        }

        public static Drawable getBackgroundDrawableDark(Digivents c) {
            return getGradientDrawable(c, fillColorDark(c));
        }

    }

    //=== CHAT
    public static class Chat {

        /**
         * Chat colors are fixed literals and do not follow the Evento.
         */
        public static int background() {
            return Color.parseColor("#f7f7f7");
        }

        public static int sentItemsFillColor() {
            return Color.parseColor("#cefaff");
        }

        public static int receivedItemsFillColor() {
            return Color.parseColor("#efefef");
        }

        public static int textColor() {
            return Color.BLACK;
        }

        public static Drawable getEditTextBackgroundDrawable(Digivents c) {
            return getGradientDrawable(c, Color.WHITE);
        }

        public static Drawable getLayoutSendBackgroundDrawable(Digivents c) {
            return getGradientDrawable(c, ActionBar.fillColor(c));
        }
    }
}
