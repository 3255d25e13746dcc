/*
 * Opens the device's SQLite file digivents.db at schema version 1 and creates its two tables the
 * first time it is opened; ScambioBigliettiService opens a new helper for each call.
 */
package com.raltalix.digivents.domain.services;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's own SQLite store: the users met and the business cards exchanged.
 */
public class LocalStore extends SQLiteOpenHelper {
    public static final String NAME = "digivents.db";

    public LocalStore(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE evt_user_minimal (id INTEGER PRIMARY KEY, nome TEXT, cognome TEXT, azienda TEXT, qr_code TEXT)");
        // id is the primary key, so adding a row with an existing id replaces it in
        // ScambioBigliettiService.add.
        db.execSQL("CREATE TABLE scambio_biglietti (id INTEGER PRIMARY KEY, id_evento INTEGER, id_utente INTEGER, id_utente_letto INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
