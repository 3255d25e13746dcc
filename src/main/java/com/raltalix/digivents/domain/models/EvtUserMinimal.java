/*
 * Holds the fields of an attendee that others may see. The device store and the server query both
 * fill it, and each keeps these five fields.
 */
package com.raltalix.digivents.domain.models;

/**
 * The part of an attendee that other attendees see.
 */
public class EvtUserMinimal {
    protected long id;
    protected String nome;
    protected String cognome;
    protected String azienda;
    protected String qrCode;

    public EvtUserMinimal() {
    }

    public EvtUserMinimal(long id, String nome, String cognome, String azienda, String qrCode) {
        this.id = id;
        this.nome = nome;
        this.cognome = cognome;
        this.azienda = azienda;
        this.qrCode = qrCode;
    }

    public long getId() { return id; }
    public String getNome() { return nome; }
    public String getCognome() { return cognome; }
    public String getAzienda() { return azienda; }
    public String getQrCode() { return qrCode; }

    /**
     * A null part becomes empty and the space is always kept, so two null names give " ".
     */
    public String getFullName() {
        return (nome == null ? "" : nome) + " " + (cognome == null ? "" : cognome);
    }
}
