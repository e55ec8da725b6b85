/*
 * A process-wide singleton keeps its listeners in a copy-on-write list, so registering or removing
 * from any thread, even inside onEvent, does not disturb a delivery in progress, which walks a
 * snapshot of the list.
 */
package com.telrevex.cloud.ui;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** App-wide events: an int code with an optional argument, handed to every registered listener on the main thread. */
public class EventCenter {

    public interface OnEventListener {
        void onEvent(int what, Object data);
    }

    private static final EventCenter INSTANCE = new EventCenter();
    private final List<OnEventListener> listeners = new CopyOnWriteArrayList<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public void register(OnEventListener listener) {
        // The contains check makes a second registration do nothing, so each listener gets exactly
        // one call per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(OnEventListener listener) {
        listeners.remove(listener);
    }

    public void post(int what) {
        post(what, null);
    }

    /** Delivered at once on the main thread, else posted to it. */
    public void post(int what, Object data) {
        Runnable deliver = () -> {
            for (OnEventListener listener : listeners) listener.onEvent(what, data);
        };
        // From any other thread, a new main-thread Handler queues the delivery, so the caller
        // returns before any listener has run.
        if (Looper.myLooper() == Looper.getMainLooper()) deliver.run();
        else new Handler(Looper.getMainLooper()).post(deliver);
    }

    /** Disposes d when there is one; answers null for the caller's field. */
    public static Disposable dispose(Disposable d) {
        // Answering null lets a caller write field = dispose(field) and drop the reference in the
        // same statement.
        if (d != null) d.dispose();
        return null;
    }
}
