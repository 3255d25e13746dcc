/*
 * Records and checks, in the local scambio_biglietti table, which users were read at the current
 * event; each method opens a LocalStore, runs one statement and closes it through
 * try-with-resources.
 */
package com.raltalix.digivents.domain.services;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.domain.models.ScambioBiglietti;

/**
 * The business cards that the user collected at the current event, kept on the device.
 */
public class ScambioBigliettiService {
    private final Digivents context;

    public ScambioBigliettiService(Digivents context) {
        this.context = context;
    }

    public boolean alreadyAddedInContactList(long idUtente) {
        try (LocalStore store = new LocalStore(context)) {
            // Counts rows whose id_evento is the current ID_EVENTO and whose id_utente_letto is
            // idUtente; a count above zero means added, while the same user read at another event
            // does not count.
            return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "scambio_biglietti",
                    "id_evento = ? AND id_utente_letto = ?",
                    new String[]{String.valueOf(context.getApplicationData().ID_EVENTO()), String.valueOf(idUtente)}) > 0;
        }
    }

    public void add(ScambioBiglietti contact) {
        ContentValues values = new ContentValues();
        values.put("id", contact.getId());
        values.put("id_evento", contact.getIdEvento());
        values.put("id_utente", contact.getIdUtente());
        values.put("id_utente_letto", contact.getIdUtenteLetto());
        try (LocalStore store = new LocalStore(context)) {
            // With CONFLICT_REPLACE a contact whose id is already stored overwrites that row
            // instead of failing the insert.
            store.getWritableDatabase().insertWithOnConflict("scambio_biglietti", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
