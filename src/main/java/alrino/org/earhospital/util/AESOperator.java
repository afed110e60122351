/*
 * Turns UTF-8 text into Base64 ciphertext and back with one fixed AES key and IV. getInstance
 * hands out a single shared object. Each call builds its own Cipher, so callers share no cipher
 * state.
 */
package alrino.org.earhospital.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over UTF-8 text, Base64 (NO_WRAP) on the wire. The key and IV live only
 * here; the app and the server both go through SendUtil and this class.
 */
public class AESOperator {
    private static final String KEY = "EarHospital@2020";
    private static final String IV = "0102030405060708";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static AESOperator instance;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String encrypt(String s) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * Bad Base64, bad padding or a wrong key surface as the thrown exception rather than as a null
     * result.
     */
    public String decrypt(String s) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(s, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Both constants become UTF-8 bytes. The IV bytes must match the AES block size of 16, or
        // init throws.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
