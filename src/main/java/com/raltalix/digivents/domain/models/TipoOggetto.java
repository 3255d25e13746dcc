package com.raltalix.digivents.domain.models;

/**
 * A kind of content of the event (an agenda, the social wall, ...), with its label and whether its items can be rated.
 */
public class TipoOggetto {
    private long id;
    private String labelTipoOggetto;
    private String modulo;
    private boolean rating;

    public long getId() { return id; }
    public String getLabelTipoOggetto() { return labelTipoOggetto; }
    public String getModulo() { return modulo; }
    public boolean isRating() { return rating; }
}
