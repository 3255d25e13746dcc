package com.raltalix.digivents.domain.models;

/**
 * A beacon of the event and the message that it gives.
 */
public class Beacon {
    private long id;
    private String udid;
    private int major;
    private int minor;
    private boolean stato;
    private String nome;
    private String titolo;
    private String messaggio;

    public long getId() { return id; }
    public String getUdid() { return udid; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public boolean isStato() { return stato; }
    public String getNome() { return nome; }
    public String getTitolo() { return titolo; }
    public String getMessaggio() { return messaggio; }

    /**
     * The preference key that marks this beacon's message as given.
     */
    public String getPreferenceSaveTag() {
        return "BEACON_" + id;
    }
}
