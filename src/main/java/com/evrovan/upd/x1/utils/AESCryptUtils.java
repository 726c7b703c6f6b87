package com.evrovan.upd.x1.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over UTF-8 text, the cipher text in URL-safe Base64 without wrapping.
 * The AES key is the SHA-256 of the given key text, so any key text can be used.
 */
public class AESCryptUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }

    public static String encrypt(String content, String key) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(UTF_8)), BASE64_FLAGS);
    }

    /**
     * The plain text, or "" when the cipher text cannot be decrypted with this key.
     */
    public static String decrypt(String content, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, BASE64_FLAGS)), UTF_8);
        } catch (Exception e) {
            LogUtil.e("AESCryptUtils", "decrypt " + e);
            return "";
        }
    }
}
