/*
 * Builds a Retrofit instance whose OkHttp client pins a host to the public key of the X.509
 * certificate in the raw resource myc. The host comes from Urls.getPinningUrl, and connect, write
 * and read timeouts are one minute. Responses try the scalars converter first, then Gson. The
 * first Retrofit built is kept in a static field and returned by every later call, whatever base
 * URL that call passes.
 */
package com.velritra.wallet.retrofit;

import android.content.Context;


import com.velritra.wallet.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CertifiedRetrofit {
    static String baseUrl ="";

    private static Retrofit retrofit = null;


    public static Retrofit createCertifiedRetrofit(Context context, String baseUrl) throws FileNotFoundException {

        final CertificateFactory cf;
        InputStream caInput = null;
        Certificate ca = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            caInput = context.getResources().openRawResource(R.raw.myc);
            ca = cf.generateCertificate(caInput);

        } catch (CertificateException ignored) {
             /* NOP */
        } finally {
            try {
                caInput.close();
            }catch (IOException ignored){

            }
        }

        // CertificatePinner.pin gives "sha256/" plus the base64 SHA-256 hash of the certificate's
        // public key info, the form add expects.
        final String pinstring = CertificatePinner.pin(ca);

        // The pin is checked only for hosts matching the pattern from getPinningUrl; other hosts
        // are not checked against it.
        final CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(Urls.getPinningUrl(context), pinstring)
                .build();

        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A stalled connect, write or read fails after sixty seconds.
        final OkHttpClient client = new OkHttpClient.Builder()
                .certificatePinner(certificatePinner)
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        // Once set, the cached instance keeps the first call's base URL and client.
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
