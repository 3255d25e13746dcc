/*
 * Keeps one Retrofit client for the server and rebuilds it when BASE_URL changes. The shared GSON
 * maps a field such as idCliente to the JSON key "IdCliente".
 */
package com.raltalix.digivents.application.services;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltalix.digivents.application.ApplicationData_V2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the server's Retrofit client against the current BASE_URL; the server names its JSON fields in
 * upper camel case.
 */
public final class ServiceFactory {
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .create();

    private static DigiventsService service;
    private static String serviceUrl;

    public static synchronized DigiventsService getService() {
        // Compares against the URL the client was built with. Calls are synchronized, so two
        // threads never build clients at once.
        if (service == null || !ApplicationData_V2.BASE_URL.equals(serviceUrl)) {
            serviceUrl = ApplicationData_V2.BASE_URL;
            service = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .build()
                    .create(DigiventsService.class);
        }
        return service;
    }
}
