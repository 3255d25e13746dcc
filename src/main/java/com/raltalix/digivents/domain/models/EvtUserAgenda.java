package com.raltalix.digivents.domain.models;

/**
 * A session in a user's own agenda.
 */
public class EvtUserAgenda {
    private long idAgenda;
    private long idEvtUser;
}
