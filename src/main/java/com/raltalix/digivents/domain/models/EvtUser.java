/*
 * Adds email and the group string that GROUPS returns to the visible fields.
 */
package com.raltalix.digivents.domain.models;

/**
 * The signed-in attendee.
 */
public class EvtUser extends EvtUserMinimal {
    private String email;
    private String gruppi;

    public String getEmail() { return email; }
    public String getGruppi() { return gruppi; }
}
