/*
 * Computes a file's MD5 by streaming it in 8 KB blocks into a digest and formatting the 16-byte
 * result as hex.
 */
package com.zenvatro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    public static class Md5 {

        /** The MD5 of a file's bytes as 32 lower-case hex digits; null when it cannot be read. */
        public static String getFileMd5(File file) {
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                // read answers -1 at the end of the file, which stops the loop; an empty file
                // gives the digest of no bytes.
                for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest()) hex.append(String.format("%02x", b));
                return hex.toString();
            } catch (IOException | NoSuchAlgorithmException e) {
                // A missing file counts too, since FileNotFoundException is an IOException.
                return null;
            }
        }
    }
}
