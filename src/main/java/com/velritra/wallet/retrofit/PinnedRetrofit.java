package com.velritra.wallet.retrofit;

import android.content.Context;

import c.b.a_2;
import c.g;
import c.x;

import com.velritra.wallet.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PinnedRetrofit {

    private static Retrofit retrofit = null;

    public static Retrofit createPinnedRetrofit(Context context, String baseUrl) throws FileNotFoundException {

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

        final String pinstring = g.a(ca);

        final g certificatePinner = new g.a_2()
                .a(Urls.getPinningUrl(context), pinstring)
                .a();

        final a_2 logging = new a_2();
        logging.a(a_2.a_3.BODY);

        final x client = new x.a_2()
                .a(certificatePinner)
                .a(1, TimeUnit.MINUTES)
                .c(1, TimeUnit.MINUTES)
                .b(1, TimeUnit.MINUTES)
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
