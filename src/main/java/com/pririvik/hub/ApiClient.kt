/*
 * Builds one shared Retrofit service on an OkHttp client with 30-second connect and read timeouts
 * and request logging. The client is built with the object, and the service is built on first use
 * of api, with the base URL that the system property pririvik.api.url gives, else BASE_URL.
 */
package com.pririvik.hub

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val BASE_URL = "https://store.example/"
    
    private val client: OkHttpClient = run {
        val logging = HttpLoggingInterceptor()
        // BASIC logs request and response lines, not headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC 

        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()
    }

    val api: PririvikApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("pririvik.api.url", BASE_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PririvikApi::class.java)
    }
}
