/*
 * Offers two ApiInterface clients on the main base URL. One goes through PinnedRetrofit with
 * certificate pinning and returns null on FileNotFoundException. The other goes through
 * LongTimeoutRetrofit, with five-minute timeouts and no pinning.
 */
package com.velritra.wallet.retrofit;

import android.content.Context;

import java.io.FileNotFoundException;

import retrofit2.Retrofit;

public class ApiFactory {
    public static ApiInterface createApi(Context context) {
        try {
            Retrofit retrofit = PinnedRetrofit.createPinnedRetrofit(context, Urls.getBaseUrl(context));
            return retrofit.create(ApiInterface.class);
        }catch (FileNotFoundException e){
            return null;
        }
    }

    public static ApiInterface createLongTimeoutApi(Context context) {
        Retrofit retrofit = LongTimeoutRetrofit.createRetrofit(Urls.getBaseUrl(context));
        return retrofit.create(ApiInterface.class);
    }
}
