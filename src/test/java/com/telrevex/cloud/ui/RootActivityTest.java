/*
 * Checks where RootActivity sends the user for a given launch index. Each test starts it the way
 * another screen would, then inspects the next started activity or the finishing state.
 */
package com.telrevex.cloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telrevex.cloud.ui.login.LoginRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trampoline's routes as other screens ask for them through RootActivity.launch. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    /**
     * Calls RootActivity.launch from a throwaway Activity, takes the Intent that call started, and
     * builds RootActivity from that Intent. Taking the Intent here also removes it from the
     * started queue.
     */
    private static RootActivity launched(int index) {
        RootActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), index);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }

    @Test
    public void logoutGoesToLogin() {
        RootActivity root = launched(3);
        // Because launched already consumed its own Intent, the next started activity is the one
        // RootActivity started itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
        // On the logout route the trampoline opens the login screen and does not finish.
        assertFalse(root.isFinishing());
    }

    @Test
    public void exitCloses() {
        // Index 2 makes the screen finish itself.
        assertTrue(launched(2).isFinishing());
    }
}
