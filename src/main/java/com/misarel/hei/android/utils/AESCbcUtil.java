package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 text. The key's UTF-8 bytes are zero-padded (or cut) to 16, 24
 * or 32 bytes, whichever first holds them, and the iv's to 16 bytes.
 */
public class AESCbcUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** Base64 of the encrypted data, or null when it cannot be encrypted. */
    public static String encrypt(String data, String iv, String key) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, key);
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            HeLog.e("AESCbcUtil", "encrypt failed", e);
            return null;
        }
    }

    /** The decrypted text, or null when data is not text this key and iv encrypted. */
    public static String decrypt(String data, String iv, String key) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv, key);
            byte[] out = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            HeLog.e("AESCbcUtil", "decrypt failed", e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String iv, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        int keySize = keyBytes.length <= 16 ? 16 : keyBytes.length <= 24 ? 24 : 32;
        byte[] ivBytes = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(keyBytes, keySize), "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }
}
