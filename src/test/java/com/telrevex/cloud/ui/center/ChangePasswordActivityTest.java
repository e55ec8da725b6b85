/*
 * Changes the password from the settings screen, then checks through the login API that the new
 * password is accepted and the old one refused. A refused login surfaces as a thrown ApiResponse
 * whose message carries the reason.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;
import common.util.PasswordEncoder;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void newPasswordLogsIn() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        Screens.openSettings().findViewById(R.id.layout_change_psw).performClick();
        ChangePasswordActivity screen = BackendRule.next();
        ((EditText) screen.findViewById(R.id.et_old_password)).setText("abc123");
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("new456");
        screen.findViewById(R.id.button_save).performClick();
        // The screen finishes only once the change has been saved.
        await(screen::isFinishing);

        ApiService3 api = ApiClient.create(ApiService3.class);
        // The login call takes the encoded password and type 2, and answers with the account's
        // name.
        assertEquals("gzy13800000001", api.login("13800000001", PasswordEncoder.encode("new456"), 2).blockingFirst().userAccount);
        try {
            // The old password must now be refused; if the call returns, the next line fails the
            // test.
            api.login("13800000001", PasswordEncoder.encode("abc123"), 2).blockingFirst();
            throw new AssertionError("the old password still logs in");
        } catch (ApiResponse refused) {
            // The refusal message names a wrong password, so the failure is not for some other
            // reason.
            assertTrue(refused.message.contains("密码错误"));
        }
    }
}
