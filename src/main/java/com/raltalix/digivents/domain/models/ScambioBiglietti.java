package com.raltalix.digivents.domain.models;

/**
 * One business-card exchange: the user who read a code and the user whose code was read.
 */
public class ScambioBiglietti {
    private long id;
    private long idEvento;
    private long idUtente;
    private long idUtenteLetto;

    public ScambioBiglietti() {
    }

    public ScambioBiglietti(long id, long idEvento, long idUtente, long idUtenteLetto) {
        this.id = id;
        this.idEvento = idEvento;
        this.idUtente = idUtente;
        this.idUtenteLetto = idUtenteLetto;
    }

    public long getId() { return id; }
    public long getIdEvento() { return idEvento; }
    public long getIdUtente() { return idUtente; }
    public long getIdUtenteLetto() { return idUtenteLetto; }
}
