/*
 * Builds the API client for the action base URL through CertifiedRetrofit. It returns null when
 * that builder throws FileNotFoundException, so callers must check for null.
 */
package com.velritra.wallet.retrofit;

import android.content.Context;

import java.io.FileNotFoundException;

import retrofit2.Retrofit;

public class ActionApiFactory {
    public static ApiInterface createActionApi(Context context){
        try {
            Retrofit retrofit = CertifiedRetrofit.createCertifiedRetrofit(context, Urls.getBaseActionUrl(context));
            return retrofit.create(ApiInterface.class);
        }catch (FileNotFoundException e){
            return null;
        }
    }
}
