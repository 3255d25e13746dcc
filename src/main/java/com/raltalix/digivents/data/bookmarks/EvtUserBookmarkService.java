/*
 * Changes one bookmark on a background thread. It reads the user's whole bookmark list from the
 * server, removes any entry with the same type and key, appends it again when adding, and sends
 * the whole list back. The callback always runs on the main thread.
 */
package com.raltalix.digivents.data.bookmarks;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.services.DigiventsService;
import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.application.services.ServiceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's bookmarks on the server: the list is read, changed and sent back whole.
 */
public class EvtUserBookmarkService {

    public interface Callback {
        void onResult(ServiceResponse<Object> result);
    }

    /**
     * Adds (or removes) the bookmark of the given type and key; the callback runs on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void setBookmark(Digivents context, EvtUserBookmarkType type, String key, boolean add, Callback callback) {
        // The cookie and ids are read on the calling thread, before the worker starts.
        String cookie = Utility.loadUserPreference(context, "AUTH_COOKIE");
        long idEvento = context.getApplicationData().ID_EVENTO();
        long idUser = context.getApplicationData().ID_USER();
        new Thread(() -> {
            ServiceResponse<Object> result = new ServiceResponse<>();
            try {
                DigiventsService service = ServiceFactory.getService();
                LinkedTreeMap current = service.getBookmarks(cookie, idEvento, idUser).execute().body();
                List<Map<String, Object>> list = new ArrayList<>();
                // A missing "Result" key leaves the list empty, so the new list holds at most the
                // one new bookmark.
                if (current.get("Result") != null)
                    list.addAll((List<Map<String, Object>>) current.get("Result"));
                // Removing first keeps each type and key once: adding twice never duplicates, and
                // when add is false the removal alone deletes the bookmark.
                list.removeIf(b -> type.name().equals(b.get("Tipo")) && key.equals(b.get("Chiave")));
                if (add) {
                    Map<String, Object> bookmark = new LinkedTreeMap<>();
                    bookmark.put("Tipo", type.name());
                    bookmark.put("Chiave", key);
                    list.add(bookmark);
                }
                // success is true only when the body's "Success" is Boolean TRUE. Any exception,
                // including a null body, leaves success false and error null.
                result.success = Boolean.TRUE.equals(service.sendBookmarks(cookie, idEvento, idUser, list).execute().body().get("Success"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even after a failure, so the caller always gets an answer.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }).start();
    }
}
