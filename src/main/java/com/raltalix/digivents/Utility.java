/*
 * Static helpers for the screens: walking a view tree to set the font or the text colour, filling
 * user placeholders, drawing the user's check-in QR code, and showing alerts, toasts and wait
 * dialogs. The placeholder and QR helpers reach ApplicationData_V2 by casting the application
 * context to Digivents, so the context passed in must belong to that application.
 */
package com.raltalix.digivents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltalix.digivents.application.ApplicationData_V2;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.ui.components.fontawesome.TextAwesome;

/**
 * Helpers shared by the screens.
 */
public final class Utility {

    /**
     * Gives every text of the tree the app's font; icon texts keep theirs.
     */
    public static void setAppFont(ViewGroup group, Context context) {
        // Recurses into nested groups; only the leaves are styled, and a TextAwesome keeps its own
        // typeface.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup)
                setAppFont((ViewGroup) v, context);
            else if (v instanceof TextView && !(v instanceof TextAwesome))
                ((TextView) v).setTypeface(FontSettings.getFont((Digivents) context.getApplicationContext()));
        }
    }

    public static void setViewGroupTextColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup)
                setViewGroupTextColor((ViewGroup) v, color);
            else if (v instanceof TextView)
                ((TextView) v).setTextColor(color);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fills the placeholders [[[name]]], [[[surname]]] and [[[event_name]]]; without a user only the event's
     * name is filled.
     */
    public static String replaceUserVars(Context context, EvtUser user, String text) {
        ApplicationData_V2 data = ((Digivents) context.getApplicationContext()).getApplicationData();
        if (user != null) {
            // Name and surname must be non-null here, because String.replace rejects a null
            // replacement.
            text = text.replace("[[[name]]]", user.getNome()).replace("[[[surname]]]", user.getCognome());
        }
        // With no event loaded, [[[event_name]]] stays in the text unchanged.
        if (data.evento() != null)
            text = text.replace("[[[event_name]]]", data.evento().getDenominazione());
        return text;
    }

    /**
     * The signed-in user's own code, GOAPP_CHECKIN_<event>_U_<user>, as a QR code; null when it can't be made.
     */
    public static Bitmap generateMyQrCode(Context context) {
        ApplicationData_V2 data = ((Digivents) context.getApplicationContext()).getApplicationData();
        // Example: event 12 and user 345 give GOAPP_CHECKIN_12_U_345.
        String code = "GOAPP_CHECKIN_" + data.ID_EVENTO() + "_U_" + data.ID_USER();
        try {
            // Asks for a 400 by 400 matrix; an encoding error goes to the catch, and the method
            // then returns null.
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
            // Copies the matrix one pixel at a time: set bits become black and all others white.
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++)
                    bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void showAlert(Activity activity, int message) {
        showAlert(activity, activity.getString(message));
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static ProgressDialog showWaitDialog(Context context, boolean cancelable) {
        // Indeterminate dialog with the app name as its title; the caller owns it and must dismiss
        // it.
        return ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.please_wait), true, cancelable);
    }

    public static String loadUserPreference(Context context, String key) {
        // Null when the key was never stored.
        return Preferences.instance(context).get().getString(key, null);
    }

    /**
     * The last segment of a path or URL, without its query.
     */
    public static String getFileNameFromPath(String path) {
        String name = path.split("\\?")[0];
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
