/*
 * Encrypts and decrypts text with AES in CBC mode. The key is the MD5 of the text key, and each
 * result carries its own random IV in front of the cipher bytes. encrypt can answer Base64 or hex,
 * but decrypt reads only the Base64 form.
 */
package com.zenvatro.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtils {

    /** AES-128/CBC under the MD5 of a text key; the random IV leads the cipher text. */
    public static class Cipher {

        /** The encrypted text as Base64 when base64 is set, else as hex. */
        public static String encrypt(String plain, String key, boolean base64) {
            try {
                // A fresh random 16-byte IV on every call means the same text and key encrypt
                // differently each time.
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                // MD5 always yields 16 bytes, which makes the AES key 128 bits whatever the length
                // of the text key.
                byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
                // Layout is IV then cipher text; for "abc" the padded body is 16 bytes, so out is
                // 32 bytes, giving 44 Base64 characters or 64 hex digits.
                byte[] out = new byte[iv.length + body.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(body, 0, out, iv.length, body.length);
                if (base64) return Base64.encodeToString(out, Base64.NO_WRAP);
                StringBuilder hex = new StringBuilder();
                // %02x keeps a leading zero, so every byte is exactly two digits.
                for (byte b : out) hex.append(String.format("%02x", b));
                return hex.toString();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The plain text of what encrypt made in Base64 with the same key. */
        public static String decrypt(String encrypted, String key) {
            try {
                byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
                byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
                // The first 16 bytes are the IV written by encrypt.
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(in, 0, 16));
                // The remaining bytes are the cipher text; a wrong key that fails the padding
                // check surfaces as IllegalStateException.
                return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
