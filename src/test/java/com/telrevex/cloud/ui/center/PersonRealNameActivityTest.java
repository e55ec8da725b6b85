/*
 * Submits a person's name and ID number on the real-name screen. It checks that the backend's
 * infoBean and the app's cached account both hold the asserted state, and that the screen opened a
 * second time has its name field disabled.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class PersonRealNameActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void verifiesTheName() {
        // The infoBean object is the one the backend changes, so it shows the server-side result
        // of the submit.
        JsonObject info = backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001").getAsJsonObject("infoBean");
        PersonRealNameActivity screen = Robolectric.buildActivity(PersonRealNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("李四");
        ((EditText) screen.findViewById(R.id.et_id_num)).setText("330106199003070014");
        screen.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes only after the submit has been answered, so the assertions below see
        // the changed record.
        await(screen::isFinishing);
        assertEquals("9", info.get("realnameState").getAsString());
        assertEquals("330106199003070014", info.get("IDcard").getAsString());
        // The app's own copy of the account must carry the same state as the server's record.
        assertEquals("9", App.getAccount().infoBean.realnameState);

        // A second instance, built after the update, must come up with its name field disabled.
        PersonRealNameActivity again = Robolectric.buildActivity(PersonRealNameActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.et_name).isEnabled());
    }
}
