/*
 * One vote on a session, tied to event and user; every field is set only by the constructor.
 */
package com.raltalix.digivents.domain.models;

/**
 * A user's rating of a session.
 */
public class Valutazione {
    private long idEvento;
    private long idUtente;
    private long idAppuntamento;
    private int voto;

    public Valutazione(long idEvento, long idUtente, long idAppuntamento, int voto) {
        this.idEvento = idEvento;
        this.idUtente = idUtente;
        this.idAppuntamento = idAppuntamento;
        this.voto = voto;
    }
}
