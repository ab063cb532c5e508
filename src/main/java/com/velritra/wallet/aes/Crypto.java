/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries ciphertext as
 * Base64 without line breaks. Both directions take a scrambled key from the native library and
 * recover the real key through UrlCipher, using the secret from Init. They then cut or zero-pad
 * its UTF-8 bytes to 16 to form the key and IV, so text encrypted here decrypts only through this
 * same path.
 */
package com.velritra.wallet.aes;

import android.content.Context;
import android.util.Base64;

import com.velritra.wallet.utils.Init;
import com.velritra.wallet.utils.UrlCipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    // Loads the native library that provides key().
    static {
        System.loadLibrary("my-lib");
    }
    /**
     * The string returned here is still scrambled and is used only after unscrambleKey.
     */
    public native static String key();

    public static String decrypt(String text, Context context) throws Exception {
        String key_de = key();
        key_de = unscrambleKey(key_de,context);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] key = new byte[16];
        byte[] b = key_de.getBytes("UTF-8");
        int len = b.length;
        // Forces a 128-bit key: a 10-byte key leaves bytes 10 to 15 as zero, and a 20-byte key
        // drops its last 4 bytes.
        if (len > key.length) len = key.length;
        System.arraycopy(b, 0, key, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        // The IV reuses the key bytes, and encrypt does the same, which is what lets a round trip
        // succeed.
        IvParameterSpec ivSpec = new IvParameterSpec(key);

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // The input must be the Base64 produced by encrypt; wrong padding or a wrong key makes
        // doFinal throw.
        byte[] decryptedText = cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
        return new String(decryptedText, "UTF-8");

    }

    public static String encrypt(String text, Context context) throws Exception {
        String key_de = key();
        key_de = unscrambleKey(key_de,context);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] key = new byte[16];
        byte[] b = key_de.getBytes("UTF-8");
        int len = b.length;
        if (len > key.length) len = key.length;
        System.arraycopy(b, 0, key, 0, len);

        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(key);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] results = cipher.doFinal(text.getBytes("UTF-8"));
        String encryptedText = Base64.encodeToString(results, Base64.NO_WRAP);
        return encryptedText;
    }

    /**
     * Any exception from Init or UrlCipher leaves the result null, and the caller's getBytes then
     * throws.
     */
    private static String unscrambleKey(String scrambledKey, Context context) {
        String key = null;
        try {
            Init init = new Init(context);
            String secret = init.getSecret();
            key = UrlCipher.decrypt(secret, scrambledKey);
        } catch (Exception e) {

        }
        return key;
    }
}
