package com.velritra.wallet.retrofit;

import c.b.a_2;
import c.x;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LongTimeoutRetrofit {

    private static Retrofit retrofit = null;

    public static Retrofit createRetrofit(String baseUrl) {

        final a_2 logging = new a_2();
        logging.a(a_2.a_3.BODY);

        final x client = new x.a_2()
                .a(5, TimeUnit.MINUTES)
                .c(5, TimeUnit.MINUTES)
                .b(5, TimeUnit.MINUTES)
                .a();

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
