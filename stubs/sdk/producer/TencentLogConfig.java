// Stand-in for the Tencent Cloud log (CLS) client's TencentLogConfig.
package producer;

import android.content.Context;

import common.CredentialsProvider;

public class TencentLogConfig {
    final String endpoint;
    final String secretId;
    final String secretKey;
    final String token;

    public TencentLogConfig(Context context, String endpoint, String secretId, String secretKey, String token,
                            CredentialsProvider provider) {
        this.endpoint = endpoint == null || endpoint.startsWith("http") ? endpoint : "https://" + endpoint;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }
}
