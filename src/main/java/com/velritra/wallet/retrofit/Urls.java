/*
 * Gets the base, action and pinning URLs from native methods in the my-lib library, which is
 * loaded once when the class initializes. Each value is decrypted with UrlCipher, using the key
 * from Init. Any exception during decryption makes the getter return null, and callers such as the
 * Retrofit builders receive that null as it is.
 */
package com.velritra.wallet.retrofit;

import android.content.Context;

import com.velritra.wallet.utils.Init;
import com.velritra.wallet.utils.UrlCipher;

public class Urls {
    public native static String BASE_URL();
    public native static String BASE_URL_ACTION();
    public native static String Pinnig();

    static {
        System.loadLibrary("my-lib");
    }

    public static String getBaseUrl(Context context){
        return decryptUrl(BASE_URL(), context);
    }

    private static String decryptUrl(String baseUrl, Context context) {
        String result = null;
        try {
            final Init init = new Init(context);
            final String key = init.getKey();
            result = UrlCipher.decrypt(key, baseUrl);
        }catch (Exception r){
            result = null;
        }

        return result;
    }

    public static String getBaseActionUrl(Context context){
        return decryptUrl(BASE_URL_ACTION(), context);
    }

    public static String getPinningUrl(Context context){
        return decryptUrl(Pinnig(), context);
    }

}
