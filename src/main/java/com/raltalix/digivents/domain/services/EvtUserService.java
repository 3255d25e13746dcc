package com.raltalix.digivents.domain.services;

import com.raltalix.digivents.Digivents;

/**
 * The signed-in user's session.
 */
public final class EvtUserService {

    /**
     * Forgets the stored user and the server's cookie.
     */
    public static void logout(Digivents ctx) {
        ctx.getApplicationData().signOut();
    }
}
