/*
 * Acts as the Dart side of the Flutter app for tests. The constructor gives the package a
 * signature, starts MainActivity and keeps its engine's messenger. send, call, listen and receive
 * all go through that one messenger. Replies arrive asynchronously, so waitFor pumps the main
 * looper until they come or 30 s pass.
 */
package com.telrevex.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Plays Dart's part for the Flutter shell: starts com.telrevex.cloud.MainActivity (on a signed
 * build) and sends method calls on its engine's channels, reading replies and events.
 */
public final class Dart {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final BinaryMessenger end;

    public Dart() {
        PackageInfo self = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Without a signature MainActivity finishes at once (see
        // MainActivityTest.anUnsignedBuildDoesNotOpenTheShell), so it must be set before the
        // activity is built.
        self.signatures = new Signature[]{new Signature("3082010a0282010100c0ffee")};
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Every channel call and handler in this class goes through this messenger.
        end = activity.getEngine().getDartExecutor().dart();
    }

    /** A call sent to the platform; get() waits for its reply. */
    public static final class Pending implements MethodChannel.Result {
        /**
         * Both fields are volatile, so a reply set from another thread is seen by get's polling
         * loop. value is written before done, so once done reads true the value is already there.
         */
        private volatile boolean done;
        private volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            // The error is stored rather than thrown because the callback runs inside the channel
            // machinery. get throws it on the test's own thread instead.
            value = new AssertionError(code + ": " + message);
            done = true;
        }

        @Override
        public void notImplemented() {
            value = new AssertionError("not implemented");
            done = true;
        }

        /** The reply's value; an error reply throws an AssertionError. */
        public Object get() {
            // Blocks by pumping the main looper, because replies are delivered through it.
            waitFor(() -> done);
            if (value instanceof AssertionError) {
                throw (AssertionError) value;
            }
            return value;
        }
    }

    public Pending send(String channel, String method, Object arguments) {
        Pending pending = new Pending();
        // The call goes out at once but returns without waiting, so a test can act (for example,
        // deliver an activity result) before it calls get.
        new MethodChannel(end, channel).invokeMethod(method, arguments, pending);
        return pending;
    }

    public Object call(String channel, String method, Object arguments) {
        // The blocking form of send: it fails with an AssertionError on an error reply, an
        // unimplemented method or a 30 s timeout.
        return send(channel, method, arguments).get();
    }

    /** Listens on an event channel; the events arrive in the returned list. */
    public List<Object> listen(String channel) {
        List<Object> events = new CopyOnWriteArrayList<>();
        end.setMessageHandler(channel, (message, reply) -> events.add(((Object[]) message)[0]));
        // The handler is installed before "listen" is sent, so events the platform emits in answer
        // to listen are not lost.
        call(channel, "listen", null);
        return events;
    }

    /** Receives the calls the platform makes on a channel, answering each with null. */
    public List<MethodCall> receive(String channel) {
        List<MethodCall> calls = new CopyOnWriteArrayList<>();
        new MethodChannel(end, channel).setMethodCallHandler((call, result) -> {
            calls.add(call);
            // Answering every call with success lets the platform's result callbacks complete.
            result.success(null);
        });
        return calls;
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, while idleFor below advances only the
        // looper's own clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor moves the paused main looper ahead by 10 ms and runs any tasks that fall
            // due. The sleep gives other threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
