/*
 * Derives a key from a secret and a salt using the platform's PBKDF2-HMAC-SHA1 and returns its
 * encoded bytes as hex.
 */
package common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class CryptoUtil {

    /** A 128-bit key from a secret and a salt (PBKDF2-HMAC-SHA1, 1000 rounds) as 32 hex digits. */
    public static String deriveKey(String secret, String salt) {
        try {
            // String.valueOf turns a null salt into the text "null", while a null secret throws
            // NullPointerException.
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), String.valueOf(salt).getBytes(StandardCharsets.UTF_8), 1000, 128);
            StringBuilder hex = new StringBuilder();
            // %02x writes two digits per byte, so 16 bytes always give 32 characters.
            for (byte b : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
