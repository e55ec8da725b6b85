// Stand-in for the Tencent Cloud log (CLS) client's credentials provider (not served by any
// registry): it supplies no temporary credentials, so the config's own secretId/secretKey sign.
package common;

public class CredentialsProvider {
    public static CredentialsProvider create() {
        return new CredentialsProvider();
    }
}
