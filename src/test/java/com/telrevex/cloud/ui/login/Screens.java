/*
 * Gives the login tests short, reusable user steps: tap, type, solve a captcha, and find the
 * message box or the next screen. Every tap idles the main looper so posted work runs before the
 * next step. Navigation is followed through Robolectric's queue of started activities: opened and
 * rootRoute wait for an entry, check its class, then take it. The higher steps build on each
 * other: launch reaches the welcome screen, firstStart adds consent and the guide, and loginScreen
 * adds the login button, so each test can begin from a clean first launch.
 */
package com.telrevex.cloud.ui.login;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.ImageCodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** A user's steps through the start and login screens, against the backend stand-in. */
final class Screens {
    /**
     * RootActivity reports its route under this extra; rootRoute reads it and returns 0 if it is
     * missing.
     */
    static final String ROOT_INDEX = "android.intent.extra.INDEX";

    static void click(View view) {
        view.performClick();
        // Idling after the click runs whatever the click posted, such as dialogs or screen starts,
        // before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Sets text without a click, so any TextWatcher the screen has still fires.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types the text of the captcha that the screen shows. */
    static void solveCaptcha(Activity activity, BackendRule backend) {
        ImageCodeView view = activity.findViewById(R.id.imageCodeView);
        // The captcha key comes from a server call, so the view must hold one before the answer
        // can be looked up.
        await(view::hasCodeKey);
        ((EditText) view.getChildAt(1)).setText(backend.code(view.getImageCodeKey()));
    }

    /** The message box on screen (not the busy indicator). */
    static Dialog messageBox() {
        // A one-slot array lets the lambda passed to await record the dialog it found.
        Dialog[] found = new Dialog[1];
        await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the newest dialog down, so a stale dialog left from earlier loses to
            // the one just shown.
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog dialog = shown.get(i);
                // Only showing dialogs with a positive button count, which skips the busy
                // indicator.
                if (dialog.isShowing() && dialog.findViewById(R.id.btn_positive) != null) found[0] = dialog;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits until the app opens a screen, checks which, and opens it. */
    static <A extends Activity> A opened(Class<A> type) {
        // peek leaves the intent queued, so the class check sees it and BackendRule.next can still
        // take it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        // BackendRule.next is trusted to build and return the activity just started; a wrong class
        // already failed the assert above.
        return BackendRule.next();
    }

    /** Waits until the app goes back to RootActivity, and answers the route it asks for. */
    static int rootRoute() {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // get, unlike peek, takes the intent off the queue, so a later rootRoute waits for a new
        // start.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra(ROOT_INDEX, 0);
    }

    /** Fills the password login, ticks the agreement and logs in, confirming the first time. */
    static void logIn(LoginActivity login, String account, String password) {
        type(login, R.id.edit_text_account, account);
        type(login, R.id.edit_text_pwd, password);
        click(login, R.id.iv_check);
        click(login, R.id.button_login);
        // The first login shows a message box with the login_check text; it must be confirmed
        // before the login request goes out.
        assertEquals(login.getString(R.string.login_check), text(messageBox(), R.id.tv_message));
        click(messageBox().findViewById(R.id.btn_positive));
    }

    /** Picks an office in the picker that the form opened (no location given), and hands the pick back. */
    static void pickOffice(Activity form, String name) {
        // Keeps the form's request intent so the picker's result can be handed back against that
        // exact request.
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        NotarySelectActivity picker = opened(NotarySelectActivity.class);
        // The picker's own permission request is also queued as a started activity; clearing it
        // stops it from being mistaken for a later screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the permission request
        // Denied location makes the picker list offices without a position.
        picker.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        NotarySelectActivityTest.tap(picker, name);
        // The form gets the picker's result code and intent as if the system had returned them.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The app from the launcher to its splash screen. */
    static WelcomeActivity launch() {
        // Starts the app the way the launcher does; RootActivity is expected to open
        // WelcomeActivity.
        Robolectric.buildActivity(RootActivity.class).setup();
        return opened(WelcomeActivity.class);
    }

    /** The first start up to the login / register screen: consent, then the guide to its last page. */
    static LoginRegisterActivity firstStart() {
        launch();
        click(messageBox().findViewById(R.id.btn_positive));
        // Confirming the consent is what sends the app to the guide.
        GuideActivity guide = opened(GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The guide page is set to 3 before btn_next is tapped; from there the guide opens the
        // login or register screen.
        click(guide, R.id.btn_next);
        return opened(LoginRegisterActivity.class);
    }

    /** The first start up to the password login screen. */
    static LoginActivity loginScreen() {
        // Same first start, then the login button on the login or register screen.
        click(firstStart(), R.id.button_login);
        return opened(LoginActivity.class);
    }

    private Screens() {
    }
}
