/*
 * Holds timing and file identity and lazily derives an encryption key.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import common.util.CryptoUtil;
import common.util.DateUtils;
import common.util.PasswordEncoder;

import java.io.Serializable;

/**
 * @describe 加密用到的密钥
 */
public class SecretKeyBean implements Serializable, Unproguard {

    public long time;
    public String positionTime;
    public String fileName;
    public String fileId;

    private String key;
    private String timeStr;
    private String abcdefg;

    public String getKey() {
        if (key == null) {
            // timeStr is encoded, characters 6 to 25 of that result are encoded again, and the
            // output goes with abcdefg to deriveKey. The key is cached after the first call.
            key = CryptoUtil.deriveKey(PasswordEncoder.encode(PasswordEncoder.encode(timeStr).substring(6, 26)), abcdefg);
        }
        return key;
    }

    public long getStartTime() {
        return DateUtils.toTimestamp(time);
    }
}
