package com.raltalix.digivents.application.services;

/**
 * The server's answer: the result, or the error text to show.
 */
public class ServiceResponse<T> {
    public T result;
    public String error;
    public boolean success;
}
