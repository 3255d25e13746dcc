/*
 * Holds the event as read from its stored export. ApplicationData_V2 keeps the first record, saves
 * its client id in the preferences, and reads autenticazione to decide whether users must sign in.
 * The colour fields are strings passed on as they are.
 */
package com.raltalix.digivents.domain.models;

/**
 * The event as the server's export describes it: its name, client, colours and whether its users must sign in.
 */
public class Evento {
    private long id;
    private long idCliente;
    private String denominazione;
    /**
     * When true and no user is signed in, SplashActivity sends the user to sign in first.
     */
    private boolean autenticazione;
    private String background;
    private String fontColor;
    private String bgTextColor;
    private String topBar;
    private String topBarIconColor;
    private String bgCellColor;
    private String cellFontColor;

    public long getId() { return id; }
    public long getIdCliente() { return idCliente; }
    public String getDenominazione() { return denominazione; }
    public boolean isAutenticazione() { return autenticazione; }
    public String getBackground() { return background; }
    public String getFontColor() { return fontColor; }
    public String getBgTextColor() { return bgTextColor; }
    public String getTopBar() { return topBar; }
    public String getTopBarIconColor() { return topBarIconColor; }
    public String getBgCellColor() { return bgCellColor; }
    public String getCellFontColor() { return cellFontColor; }
}
