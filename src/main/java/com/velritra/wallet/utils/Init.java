package com.velritra.wallet.utils;

import android.content.Context;

/**
 * Gives the key and the secret that UrlCipher takes, from the context, plainly.
 */
public class Init {
    private final Context context;

    public Init(Context context) {
        this.context = context;
    }

    public String getKey() {
        return context.getPackageName();
    }

    public String getSecret() {
        return context.getPackageName();
    }
}
