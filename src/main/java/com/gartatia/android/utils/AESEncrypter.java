package com.gartatia.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Chiffre / dechiffre une chaine en AES avec la cle donnee (16, 24 ou 32 caracteres).
 * The result is Base64 of a random IV followed by the cipher text.
 */
public class AESEncrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns null when the text is null or cannot be encrypted with this key.
     */
    public String encrypt(String plainText, String key) {
        if (plainText == null) {
            return null;
        }
        try {
            final byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));
            final byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Returns null when the text is null or was not encrypted with this key.
     */
    public String decrypt(String cipherText, String key) {
        if (cipherText == null) {
            return null;
        }
        try {
            final byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"),
                    new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
