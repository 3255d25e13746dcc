/*
 * Finds attendees in two ways. find runs a field-equality query on the server in a background
 * thread and hands the result to a TaskCompleteHandler on the main thread. The local methods read
 * and write the evt_user_minimal table of LocalStore on the calling thread. Each local call opens
 * its own store and closes it when done.
 */
package com.raltalix.digivents.domain.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.TaskCompleteHandler;
import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.application.services.ServiceResponse;
import com.raltalix.digivents.domain.models.DigiventsQuery;
import com.raltalix.digivents.domain.models.DigiventsQueryResult;
import com.raltalix.digivents.domain.models.EvtUserMinimal;

import java.util.List;
import java.util.Map;

/**
 * Attendees: found on the server by their fields, and kept on the device once met.
 */
public class EvtUserMinimalService {
    private final Digivents context;

    public EvtUserMinimalService(Digivents context) {
        this.context = context;
    }

    /**
     * Asks the server for the users whose fields equal the filter's values; the handler gets them on the main
     * thread.
     */
    public void find(Map<String, Object> filter, TaskCompleteHandler<List<EvtUserMinimal>> handler) {
        // The cookie and event id are read on the calling thread before the worker starts.
        String cookie = Utility.loadUserPreference(context, "AUTH_COOKIE");
        long idEvento = context.getApplicationData().ID_EVENTO();
        new Thread(() -> {
            try {
                ServiceResponse<DigiventsQueryResult> r = ServiceFactory.getService()
                        .executeQuery(cookie, idEvento, new DigiventsQuery("EvtUserMinimal", filter)).execute().body();
                // A non-empty error becomes an exception, so the handler's failure runs instead of
                // success. A null response also fails, through the exception it causes.
                if (r.error != null && !r.error.isEmpty())
                    throw new Exception(r.error);
                // The rows are parsed with the shared GSON, so a server key like "Cognome" fills
                // the field cognome.
                List<EvtUserMinimal> users = ServiceFactory.GSON.fromJson(r.result.getRighe(), new TypeToken<List<EvtUserMinimal>>() {}.getType());
                handler.complete(users);
            } catch (Exception ex) {
                handler.fail(ex);
            }
        }).start();
    }

    public EvtUserMinimal findByIdInDb(long id) {
        // Try-with-resources closes the cursor first and then the store, even on an early return.
        try (LocalStore store = new LocalStore(context);
             Cursor c = store.getReadableDatabase().rawQuery(
                     "SELECT id, nome, cognome, azienda, qr_code FROM evt_user_minimal WHERE id = ?", new String[]{String.valueOf(id)})) {
            // No row for the id gives null.
            if (!c.moveToFirst())
                return null;
            // The column order of the SELECT matches the constructor's parameter order.
            return new EvtUserMinimal(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
        }
    }

    public void addToDb(EvtUserMinimal user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("nome", user.getNome());
        values.put("cognome", user.getCognome());
        values.put("azienda", user.getAzienda());
        values.put("qr_code", user.getQrCode());
        try (LocalStore store = new LocalStore(context)) {
            // CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts this one, so
            // saving a user again overwrites their stored fields.
            store.getWritableDatabase().insertWithOnConflict("evt_user_minimal", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
