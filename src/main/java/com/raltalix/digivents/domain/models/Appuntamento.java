/*
 * A session of the agenda, read from the stored export. Its idTipoOggetto is the key that
 * findAgenda filters on.
 */
package com.raltalix.digivents.domain.models;

import java.util.Calendar;

/**
 * A session of the event's agenda.
 */
public class Appuntamento {
    private long id;
    private long idTipoOggetto;
    private String titolo;
    private String testo;
    private String dettaglio;
    private Calendar dataOra;

    public long getId() { return id; }
    public long getIdTipoOggetto() { return idTipoOggetto; }
    public String getTitolo() { return titolo; }
    public String getTesto() { return testo; }
    public String getDettaglio() { return dettaglio; }
    public Calendar getDataOra() { return dataOra; }
}
