package com.raltalix.digivents.domain.models;

/**
 * A usage record sent to the server.
 */
public class Statistica {
    private long idEvento;
    private long idOggetto;
    private String azione;
}
