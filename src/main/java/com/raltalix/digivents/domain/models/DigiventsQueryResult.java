package com.raltalix.digivents.domain.models;

import com.google.gson.JsonArray;

/**
 * The rows that a DigiventsQuery found, as the server sent them.
 */
public class DigiventsQueryResult {
    private JsonArray righe;

    public JsonArray getRighe() { return righe; }
}
