/*
 * Tracks running uploads and carries events to Flutter over an event channel. register creates the
 * channel, makes the new manager its stream handler and stores it in the static instance; onListen
 * and onCancel set and clear the sink. sendEvent hops to the UI thread, parks the event in
 * pendingEvent and calls run, which passes it to the sink if Flutter is listening. startUploads
 * and cancelUpload add, cancel and prune the ObsUploader tasks in uploadTasks.
 */
package app.navigator;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

public class UploadManager implements EventChannel.StreamHandler, Runnable {
    public static UploadManager instance;
    public EventChannel channel;
    public EventChannel.EventSink eventSink;
    public Object pendingEvent;
    /**
     * Finished tasks stay in this list until a later startUploads or cancelUpload pass removes
     * those whose isReleased is true.
     */
    public final List<ObsUploader> uploadTasks = new ArrayList<>();

    public static UploadManager register(BinaryMessenger reg) {
        UploadManager manager = new UploadManager();
        manager.channel = new EventChannel(reg, "com.telrevex.navigator/eventChannel");
        manager.channel.setStreamHandler(manager);
        // Each call replaces the static instance, so it refers to the latest registration.
        instance = manager;
        return instance;
    }

    public static void dispatch(ObsUploader.UploadCallback uploadCallback, HashMap msg) {
        if (uploadCallback != null) {
            // A null callback drops the message.
            uploadCallback.onResult(msg);
        }
    }

    /**
     * With an id, cancels and removes the first task whose id matches and returns true, removing
     * released tasks passed on the way, and returns false if none match. With a null id, cancels
     * and removes every task and returns true because the list ends empty.
     */
    public boolean cancelUpload(String evidId) {
        try {
            Iterator<ObsUploader> it = uploadTasks.iterator();
            FileUtils.log("cancelUpload size " + uploadTasks.size() + ",key " + evidId);
            if (evidId != null) {
                while (it.hasNext()) {
                    ObsUploader uploader = it.next();
                    if (evidId.equals(uploader.getEvidId())) {
                        FileUtils.log("cancelUpload " + uploader.getEvidId());
                        uploader.cancel();
                        it.remove();
                        return true;
                    } else if (uploader.isReleased()) {
                        it.remove();
                    }
                }
                return false;
            } else {
                while (it.hasNext()) {
                    ObsUploader uploader = it.next();
                    uploader.cancel();
                    it.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If anything throws, the result is whether the list happens to be empty.
        return uploadTasks.isEmpty();
    }


    public void removeFinished() {
        try {
            Iterator<ObsUploader> iterator = uploadTasks.iterator();
            while (iterator.hasNext()) {
                ObsUploader uploader = iterator.next();
                if (uploader.isReleased()) {
                    FileUtils.log("obs manager remove " + uploader.getEvidId());
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispose() {

    }

    public void sendEvent(Activity activity, Object event) {
        if (activity == null)
            return;
        // Each post carries its own event into the pending slot.
        activity.runOnUiThread(() -> {
            pendingEvent = event;
            run();
        });
    }

    public boolean startUploads(List<HashMap<String, Object>> uploadList, ObsUploader.UploadCallback uploadCallback) {
        // A null or empty list starts nothing and returns false.
        if (uploadList != null && uploadList.size() > 0) {
            FileUtils.log("obs manager checkEmptyRequest");
            // Released tasks are removed before new ones are added, so the list does not keep
            // growing with finished uploads.
            removeFinished();
            for (HashMap<String, Object> item : uploadList) {
                // Each item starts its upload at once, and its messages reach the caller's
                // callback through dispatch.
                final ObsUploader uploader = ObsUploader.startUpload(item, message -> {
                    dispatch(uploadCallback, message);
                });
                uploadTasks.add(uploader);
            }

            return true;
        }
        return false;
    }

    @Override
    public void run() {
        if (eventSink != null) {
            // Nothing is queued, so an event sent with no listener is lost.
            eventSink.success(pendingEvent);
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        eventSink = null;
        FileUtils.log("java event channel on cancel " + ((o != null) ? o.toString() : null));
    }
}
