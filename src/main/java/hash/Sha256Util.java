package hash;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Sha256Util {
    /** The SHA-256 of a file's bytes as 64 lower-case hex digits; null when it cannot be read. */
    public static String hash(File file) {
        try (DigestInputStream in = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("SHA-256"))) {
            byte[] buf = new byte[8192];
            while (in.read(buf) > 0) {
                // the stream digests what it reads
            }
            return String.format("%064x", new BigInteger(1, in.getMessageDigest().digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
