package com.raltalix.digivents.domain.models;

/**
 * A file of the event's repository.
 */
public class FsEntry {
    private String nome;
    private String pathCompleto;

    public String getNome() { return nome; }
    public String getPathCompleto() { return pathCompleto; }
}
