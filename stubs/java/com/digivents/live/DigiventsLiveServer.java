// Stand-in for the Digivents live-server client (outside code that can't be had here): only what
// the app calls. It keeps the connection state and opens no socket.
package com.digivents.live;

/**
 * Client of the live server (chat and live updates).
 */
public class DigiventsLiveServer {
    private boolean connected;

    public synchronized void connect() {
        connected = true;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }
}
