// Stand-in for the Alibaba Cloud push SDK's CloudPushService (com.alibaba.sdk.android.push, not served
// by any registry; push is a server that commands devices, so no push arrives here). register() gives
// the device an id; aliases are bound to a registered device.
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private final Set<String> aliases = new LinkedHashSet<>();
    private String deviceId;
    private int logLevel;
    private String soundFilePath;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void register(Context context, CommonCallback callback) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // The callback runs at once with a random id, while the SDK registers with its server and
        // calls back later.
        callback.onSuccess(deviceId);
    }

    /** Null until the device has registered. */
    public String getDeviceId() {
        return deviceId;
    }

    public void addAlias(String alias, CommonCallback callback) {
        changeAlias(alias, true, callback);
    }

    public void removeAlias(String alias, CommonCallback callback) {
        changeAlias(alias, false, callback);
    }

    private void changeAlias(String alias, boolean add, CommonCallback callback) {
        if (deviceId == null) {
            callback.onFailed("DEVICE_NOT_REGISTERED", "device not registered");
        } else if (alias == null || alias.isEmpty()) {
            callback.onFailed("ALIAS_INVALID", "alias is empty");
        } else {
            if (add) {
                aliases.add(alias);
            } else {
                aliases.remove(alias);
            }
            callback.onSuccess(alias);
        }
    }

    public void setNotificationSoundFilePath(String filePath) {
        soundFilePath = filePath;
    }
}
