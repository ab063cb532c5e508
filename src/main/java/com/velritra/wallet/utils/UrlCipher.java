package com.velritra.wallet.utils;

/**
 * The app's string-hiding scheme is not rebuilt here: decrypt hands back the text it is given, and the
 * native library holds the settings in plain form.
 */
public class UrlCipher {
    public static String decrypt(String key, String text) {
        return text;
    }
}
