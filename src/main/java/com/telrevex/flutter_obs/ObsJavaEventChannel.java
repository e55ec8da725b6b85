/*
 * Tracks running uploads by file path and passes their status maps to Flutter through the event
 * sink. startUpload first drops managers whose attempts have ended, then starts one OBSManager for
 * each requested path that is not already tracked. cancelUpload stops one path and forgets it.
 * Events are forwarded only while a Flutter listener is attached; after onCancel they are dropped.
 */
package com.telrevex.flutter_obs;

import app.navigator.FileUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.flutter.plugin.common.EventChannel;

public class ObsJavaEventChannel implements EventChannel.StreamHandler {
    private EventChannel.EventSink events;
    /**
     * Keyed by each request map's filePath. An entry stays until cancelUpload removes it or
     * checkEmptyRequest finds its manager cancelled.
     */
    private final Map<String, OBSManager> obsManagers = new HashMap<>();

    /**
     * Returns a new instance on every call, so each engine attachment of the plugin keeps its own
     * set of uploads.
     */
    public static ObsJavaEventChannel getInstance() {
        return new ObsJavaEventChannel();
    }

    /**
     * 取消上传
     */
    public boolean cancelUpload(String filePath) {
        boolean canceled = false;
        try {
            OBSManager manager = obsManagers.get(filePath);
            if (manager != null) {
                FileUtils.log("obs manager cancel " + manager.getCancelKey());
                manager.cancel();
                // Removing the entry lets a later startUpload for the same path begin a new
                // upload.
                obsManagers.remove(filePath);
                canceled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canceled;
    }

    /**
     * 自动移除已完成的为空任务
     */
    public void checkEmptyRequest() {
        Set<String> keys = obsManagers.keySet();
        try {
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                OBSManager manager = obsManagers.get(key);
                // A manager between retry attempts is still in flight and stays.
                if (manager != null && manager.isCancel()) {
                    FileUtils.log("obs manager remove " + manager.getCancelKey());
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the key set.
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void eventSink(Object data) {
        if (events != null) {
            // Must run on the platform thread; the plugin posts to the main looper before calling
            // here.
            events.success(data);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // 清理一个取消后的业务，当events重新设置
        events = null;
        FileUtils.log("java event channel on cancel " + (arguments != null ? arguments.toString() : null));
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        this.events = events;
    }

    public boolean startUpload(List<HashMap<String, Object>> arguments, String filePath, OBSManager.EventCallback callback) {
        if (arguments != null && !arguments.isEmpty()) {
            //移除已结束的任务
            FileUtils.log("obs manager checkEmptyRequest");
            checkEmptyRequest();
            //为每个尚未上传的文件启动上传
            for (final HashMap<String, Object> map : arguments) {
                String filePathKey = (String) map.get("filePath");
                // Skipping tracked paths means that duplicates in the list, or a repeat request
                // for a running upload, start nothing new.
                if (obsManagers.containsKey(filePathKey)) {
                    continue;
                }
                final OBSManager manager = OBSManager.getInstance(map, filePath, result -> {
                    if (callback != null) {
                        callback.callback(result);
                    }
                });
                obsManagers.put(filePathKey, manager);
            }
            // True whenever the list is non-empty, whether or not any new upload began.
            return true;
        }
        return false;
    }


}
