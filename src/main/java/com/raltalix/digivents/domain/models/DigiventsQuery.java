package com.raltalix.digivents.domain.models;

import java.util.Map;

/**
 * A query on one of the server's tables: the rows whose fields equal the filter's values.
 */
public class DigiventsQuery {
    private String tabella;
    private Map<String, Object> filtro;

    public DigiventsQuery(String tabella, Map<String, Object> filtro) {
        this.tabella = tabella;
        this.filtro = filtro;
    }
}
