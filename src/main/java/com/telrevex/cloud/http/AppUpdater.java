/*
 * Fetches the server's version record once per checkUpdate call and compares its versionCode with
 * the built-in constant: a strictly larger code opens a dialog naming versionName, and anything
 * else shows the up-to-date toast.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.dialog.MessageDialog;

import common.util.ToastUtils;

/**
 * Asks the server for the latest version of the app and tells the user whether this one (4395, the
 * version the app reports to its pages) is behind it.
 */
public class AppUpdater {
    private static final int VERSION_CODE = 4395;

    public void checkUpdate() {
        ApiClient.create(ApiService.class)
                .checkVersion()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // Equal codes count as current: a server code of 4396 opens the dialog,
                        // while 4395 or lower shows the toast. With no top activity the toast is
                        // shown instead.
                        if (data.get("versionCode").getAsInt() > VERSION_CODE && App.getTopActivity() != null) {
                            new MessageDialog().setTitle("发现新版本")
                                    .setMessage(String.format("最新版本 v%s，请前往应用市场更新", getString(data, "versionName")))
                                    .setPositiveButton(null, null).show(App.getTopActivity());
                        } else {
                            ToastUtils.show("当前已是最新版本");
                        }
                    }
                });
    }
}
