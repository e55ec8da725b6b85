package app.recorder;

import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Helpers of the screen recorder.
 */
public final class AppUtil {

    /**
     * The SHA-1 of a package's first signing certificate as colon-separated upper-case hex
     * ("0A:1B:…"); null without a package or a certificate.
     */
    public static String getSignature(PackageInfo pkgInfo) {
        if (pkgInfo == null || pkgInfo.signatures == null || pkgInfo.signatures.length == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA1").digest(pkgInfo.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
