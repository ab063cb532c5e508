/*
 * Builds a Retrofit instance on an OkHttp client with five-minute connect, write and read timeouts
 * and no certificate pinning. It converts responses with scalars before Gson. The first instance
 * is cached statically and returned to every later call, whatever base URL is passed.
 */
package com.velritra.wallet.retrofit;


import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LongTimeoutRetrofit {

    private static Retrofit retrofit = null;

    public static Retrofit createRetrofit(String baseUrl) {

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();

        // A later call still builds a client, but returns the cached instance with its first base
        // URL.
        if (retrofit ==null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
