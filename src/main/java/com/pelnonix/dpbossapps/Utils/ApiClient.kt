/*
 * Builds a Retrofit service for an endpoint interface, with Gson converting bodies. The base URL
 * is read anew on each build, so tests can redirect it beforehand.
 */
package com.pelnonix.dpbossapps.Utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /** The API server's base URL: the system property "api.base.url", else the stand-in on this machine. */
    fun <T> buildService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(System.getProperty("api.base.url") ?: "http://127.0.0.1:8080/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
