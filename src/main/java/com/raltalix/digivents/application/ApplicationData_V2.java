/*
 * Holds the app's state: the server addresses, the current event and its lists, and the signed-in
 * user. The event data is read back from the stored exports by restore, which runs in the
 * constructor and again after resetEvent. Ids and user details live in the shared preferences, and
 * the getters read them on each call. The lookup methods search the in-memory lists in order.
 */
package com.raltalix.digivents.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.Preferences;
import com.raltalix.digivents.R;
import com.raltalix.digivents.domain.models.Appuntamento;
import com.raltalix.digivents.domain.models.Beacon;
import com.raltalix.digivents.domain.models.Evento;
import com.raltalix.digivents.domain.models.EvtUser;
import com.raltalix.digivents.domain.models.FsEntry;
import com.raltalix.digivents.domain.models.TipoOggetto;
import com.raltalix.digivents.synchro.ContentDownloader;
import com.raltalix.digivents.synchro.IoUtils;
import com.raltalix.digivents.synchro.ObjectContentHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows: the server's addresses, the current event with its data (read back from the stored
 * exports), and the signed-in user (kept in the preferences).
 */
public class ApplicationData_V2 {
    /**
     * Set in the constructor from the server_url string; ServiceFactory rebuilds its client
     * whenever this changes.
     */
    public static String BASE_URL;
    public static String PUBLIC_PATH_URL;

    public String LINGUA;
    /**
     * Mirrors the LOGGED preference; signIn and signOut update both.
     */
    public boolean LOGGED;

    private final Digivents context;
    private final SharedPreferences prefs;
    private Evento evento;
    private List<TipoOggetto> tipiOggetto = new ArrayList<>();
    private List<Appuntamento> agenda = new ArrayList<>();
    private List<Beacon> beacons = new ArrayList<>();
    private List<FsEntry> repository = new ArrayList<>();

    /**
     * prefs must be set before restore, because restore writes ID_CLIENTE into it.
     */
    public ApplicationData_V2(Digivents context) {
        this.context = context;
        this.prefs = Preferences.instance(context).get();
        BASE_URL = PUBLIC_PATH_URL = context.getString(R.string.server_url);
        LINGUA = context.getString(R.string.lingua);
        LOGGED = prefs.getBoolean("LOGGED", false);
        restore();
    }

    /**
     * Reads the current event's stored exports again; without them the event is null and the lists empty.
     */
    public void restore() {
        List<Evento> eventi = stored("Evento", Evento.class);
        // stored never returns null, so an empty list here means no stored event.
        evento = eventi.isEmpty() ? null : eventi.get(0);
        tipiOggetto = stored("TipiOggetto", TipoOggetto.class);
        agenda = stored("Agenda", Appuntamento.class);
        beacons = stored("Beacon", Beacon.class);
        repository = stored("Repository", FsEntry.class);
        // ID_CLIENTE is written only when an event exists, so a missing event leaves the old value
        // in place.
        if (evento != null)
            prefs.edit().putLong("ID_CLIENTE", evento.getIdCliente()).apply();
    }

    /**
     * Returns a new empty list on a null result or any exception, so no list field is ever null.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> stored(String tipo, Class<T> clazz) {
        try {
            List<T> list = (List<T>) ContentDownloader.readStoredData(context, new ObjectContentHandler(context, clazz), tipo);
            if (list != null)
                return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Forgets the current event: its data, its stored exports and its id.
     */
    public void resetEvent(Context ctx) {
        // The exports are deleted before restore runs, so restore finds none and the event becomes
        // null with empty lists; with ID_EVENTO removed, ID_EVENTO() falls back to the build
        // constant.
        IoUtils.deleteContents(new File(ctx.getFilesDir(), "export"));
        prefs.edit().remove("ID_EVENTO").apply();
        restore();
    }

    public Evento evento() {
        return evento;
    }

    /**
     * Changes only the in-memory event; nothing is written to storage.
     */
    public void setEvento(Evento evento) {
        this.evento = evento;
    }

    /**
     * The stored event id, or the build's own event when none was stored.
     */
    public long ID_EVENTO() {
        return prefs.getLong("ID_EVENTO", context.getConfigConstants().ID_EVENTO);
    }

    public void ID_EVENTO(long idEvento) {
        prefs.edit().putLong("ID_EVENTO", idEvento).apply();
    }

    public void ID_EVENTO(Context ctx, long idEvento) {
        ID_EVENTO(idEvento);
    }

    public long ID_CLIENTE() {
        return prefs.getLong("ID_CLIENTE", 0);
    }

    public EvtUser USER_FULL() {
        // Gson returns null for a null string, so with no one signed in this gives null.
        return new Gson().fromJson(prefs.getString("USER_FULL", null), EvtUser.class);
    }

    public long ID_USER() {
        return prefs.getLong("ID_USER", 0);
    }

    public String USER() {
        return prefs.getString("USER", null);
    }

    public String GROUPS() {
        EvtUser user = USER_FULL();
        return user == null ? null : user.getGruppi();
    }

    /**
     * Stores the user that the server signed in, with the cookie that it set.
     */
    public void signIn(String username, EvtUser user, String cookie) {
        // Stores the user both as JSON under USER_FULL and by id under ID_USER.
        LOGGED = true;
        prefs.edit().putString("USER", username).putString("USER_FULL", new Gson().toJson(user))
                .putLong("ID_USER", user.getId()).putBoolean("LOGGED", true).putString("AUTH_COOKIE", cookie).apply();
    }

    public void signOut() {
        LOGGED = false;
        // After removal the getters return their defaults: 0 for the ids and null for the strings.
        prefs.edit().remove("USER").remove("USER_FULL").remove("ID_USER").remove("LOGGED").remove("AUTH_COOKIE").apply();
    }

    public List<TipoOggetto> tipiOggetto() {
        return tipiOggetto;
    }

    /**
     * The event's documents.
     */
    public List<FsEntry> repository() {
        return repository;
    }

    /**
     * Linear search that returns the first match, or null when no type has the id.
     */
    public TipoOggetto findTipoOggetto(long id) {
        for (TipoOggetto t : tipiOggetto)
            if (t.getId() == id)
                return t;
        return null;
    }

    /**
     * The comparison ignores case, so "social" or "Social" also counts.
     */
    public boolean existsModuloSocial() {
        for (TipoOggetto t : tipiOggetto)
            if ("SOCIAL".equalsIgnoreCase(t.getModulo()))
                return true;
        return false;
    }

    public Appuntamento findAppuntamentoInAgenda(long id) {
        for (Appuntamento a : agenda)
            if (a.getId() == id)
                return a;
        return null;
    }

    /**
     * The sessions of one type.
     */
    public List<Appuntamento> findAgenda(long idTipoOggetto) {
        List<Appuntamento> list = new ArrayList<>();
        for (Appuntamento a : agenda)
            if (a.getIdTipoOggetto() == idTipoOggetto)
                list.add(a);
        return list;
    }

    /**
     * The sessions of one type, or all of them for type 0.
     */
    public List<Appuntamento> findAllAppuntamenti(long idTipoOggetto) {
        // Type 0 returns a copy of the agenda, and findAgenda always builds a new list, so callers
        // can change the result without touching the agenda.
        return idTipoOggetto == 0 ? new ArrayList<>(agenda) : findAgenda(idTipoOggetto);
    }

    public Beacon findBeacon(String udid, int major, int minor) {
        for (Beacon b : beacons)
            if (b.getUdid() != null && b.getUdid().equalsIgnoreCase(udid) && b.getMajor() == major && b.getMinor() == minor)
                return b;
        return null;
    }
}
