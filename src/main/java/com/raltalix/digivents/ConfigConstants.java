/*
 * Reads the build's settings from the app resources into public fields: two integer resources
 * widened to long and fourteen boolean flags. The constructor does all the reading, so a resource
 * missing from the build fails when the object is created, and the fields are never reassigned
 * afterwards. Digivents creates one instance in its onCreate, and screens read it from there.
 */
package com.raltalix.digivents;

import android.content.Context;
import android.content.res.Resources;

/**
 * The build's settings, read once from the resources (res/values/settings.xml).
 */
public class ConfigConstants {
    /**
     * Read with getInteger, so the value stays within int range even though the field is a long;
     * Digivents treats a value above zero as the build having its own event.
     */
    public long ID_EVENTO;
    public long EVT_BBR;
    public boolean EVENTO_SINGOLO;
    public boolean DIGIVENTS_READY;
    public boolean IS_APP_ISTITUZIONALE;
    public boolean TABBED_AGENDA;
    public boolean NEW_CHAT;
    public boolean CAN_DOWNLOAD_ALL_DOCUMENTS;
    public boolean USE_QRCODE_LOGIN;
    public boolean USE_SOCIAL_LOGIN;
    public boolean CAN_USER_LOGIN;
    public boolean ALLOW_NEW_USER;
    public boolean LOGIN_WITH_PASSWORD;
    public boolean CAMBIO_PWD;
    public boolean ANAGINA;
    public boolean SHARE_PDF;

    public ConfigConstants(Context context) {
        Resources r = context.getResources();
        ID_EVENTO = r.getInteger(R.integer.ID_EVENTO);
        EVT_BBR = r.getInteger(R.integer.EVT_BBR);
        EVENTO_SINGOLO = r.getBoolean(R.bool.EVENTO_SINGOLO);
        DIGIVENTS_READY = r.getBoolean(R.bool.DIGIVENTS_READY);
        IS_APP_ISTITUZIONALE = r.getBoolean(R.bool.IS_APP_ISTITUZIONALE);
        TABBED_AGENDA = r.getBoolean(R.bool.TABBED_AGENDA);
        NEW_CHAT = r.getBoolean(R.bool.NEW_CHAT);
        CAN_DOWNLOAD_ALL_DOCUMENTS = r.getBoolean(R.bool.CAN_DOWNLOAD_ALL_DOCUMENTS);
        USE_QRCODE_LOGIN = r.getBoolean(R.bool.USE_QRCODE_LOGIN);
        USE_SOCIAL_LOGIN = r.getBoolean(R.bool.USE_SOCIAL_LOGIN);
        CAN_USER_LOGIN = r.getBoolean(R.bool.CAN_USER_LOGIN);
        ALLOW_NEW_USER = r.getBoolean(R.bool.ALLOW_NEW_USER);
        LOGIN_WITH_PASSWORD = r.getBoolean(R.bool.LOGIN_WITH_PASSWORD);
        CAMBIO_PWD = r.getBoolean(R.bool.CAMBIO_PWD);
        ANAGINA = r.getBoolean(R.bool.ANAGINA);
        SHARE_PDF = r.getBoolean(R.bool.SHARE_PDF);
    }
}
