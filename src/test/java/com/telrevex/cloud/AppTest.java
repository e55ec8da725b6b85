/*
 * Checks that a user saved through App.saveUser survives a restart of the app. The test clears
 * App's static user, builds a fresh App on the same base context and runs onCreate. After that,
 * App.getAccount must bring back the same user and its authority list.
 */
package com.telrevex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.telrevex.cloud.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The application: the logged-in user outlives a restart of the process. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void savedUserComesBackWhenAppIsCreatedAgain() {
        assertNull(App.getAccount());
        UserBean user = new UserBean();
        user.userId = "u7";
        user.authority = "8001,8011";
        App.getInstance().saveUser(user);

        // Clearing the static field forces the new App to reload the user from storage, rather
        // than find the one still held in memory.
        ReflectionHelpers.setStaticField(App.class, "user", null);
        App again = new App();
        // attachBaseContext is protected on ContextWrapper, so reflection calls it. Reusing the
        // running app's base context means the new App reads the same stored data.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, again, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, App.getInstance().getBaseContext()));
        again.onCreate();

        assertEquals("u7", App.getAccount().userId);
        // An authority of "8001,8011" must make 8011 count as open.
        assertTrue(App.getAccount().isFunctionAuthorityOpen(8011));
    }
}
