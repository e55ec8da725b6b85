/*
 * Runs a backend server for one test and points ApiClient at it through a system property. After
 * the test it runs the work still posted to the main looper, stops the server, removes the
 * property and clears EventCenter's listeners. It also helps tests log in an account, read the
 * codes the server sent, wait for background replies, and open the screens the app started.
 */
package com.telrevex.cloud.http;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.ui.EventCenter;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.AccountRoutes;
import backend.Backend;
import common.util.PasswordEncoder;

/**
 * The backend stand-in for a test: started in-process on a free loopback port before the test, with
 * ApiClient pointed at it, stopped after. Use: {@code @Rule public BackendRule backend = new BackendRule();}
 */
public class BackendRule extends ExternalResource {
    public Backend server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port, and url() then gives the address actually
        // bound.
        server = Backend.start(0);
        // ApiClient reads this property to find the backend, so it must be set before the test
        // makes any request.
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        // Runs what the test left posted, such as ButterKnife's re-enabling of clicks after the last tap,
        // which would otherwise stay off for the next test.
        ShadowLooper.idleMainLooper();
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        // Each test is a new run of the app: the screens it left open stop hearing the next test's events.
        try {
            // EventCenter has no public way to remove all listeners, so the private list is
            // cleared through reflection.
            Field listeners = EventCenter.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(EventCenter.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers an account (userType AccountRoutes.PERSON by mobile, or ORG by account name) with the password
     * "abc123" at notary office 1001, logs it in and saves the user as the app does; answers the server's record.
     */
    public JsonObject logIn(int userType, String account, String mobile) {
        // The account is stored with the same encoded password that login then sends, so the two
        // must match.
        String password = PasswordEncoder.encode("abc123");
        JsonObject record = server.area(AccountRoutes.class).addAccount(userType, account, mobile, "", password, "1001",
                AccountRoutes.ACTIVE);
        // A person logs in by mobile number and any other kind by account name, matching the field
        // each kind was registered with.
        String name = userType == AccountRoutes.PERSON ? mobile : account;
        // blockingFirst waits on this thread for the login reply, then the user is saved just as
        // the app saves it.
        App.getInstance().saveUser(ApiClient.create(ApiService3.class).login(name, password, userType).blockingFirst());
        return record;
    }

    /** The last code the server sent to a phone or e-mail address, or the text of a captcha key. */
    public String code(String target) {
        return server.lastCode(target);
    }

    /** Runs the main looper until the condition holds: server calls answer from other threads. */
    public static void await(BooleanSupplier condition) {
        // Each round idles the main looper before it checks the condition, so replies posted from
        // the server's threads run first. The wait fails after 30 s.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app started last, created and resumed as Android would; null when none. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A next() {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // started screens once each.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            // The screen's class comes from the intent's component. The intent itself is passed
            // on, so the screen sees the extras it was started with.
            Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
