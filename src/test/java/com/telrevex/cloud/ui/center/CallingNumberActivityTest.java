/*
 * Binds a voice calling number through the SMS code flow. The bind screen sends a code, refuses a
 * wrong code and stays open, then accepts the code the fake backend issued; the new number is then
 * shown in the list once the bind screen's result reaches it.
 */
package com.telrevex.cloud.ui.center;

import static com.telrevex.cloud.http.BackendRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class CallingNumberActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void bindWithTheSmsCodeThenListed() {
        Centre.login(backend, AccountRoutes.PERSON, "13800000001");
        CallingNumberListActivity list = Screens.openFromCentre("语音号码绑定");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Centre.click(list, R.id.btn_bind);
        CallingNumberBoundActivity bind = BackendRule.next();
        ((EditText) bind.findViewById(R.id.et_input)).setText("13900000003");
        Centre.click(bind, R.id.btnSendCode);
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the send button stays disabled.
        assertFalse(bind.findViewById(R.id.btnSendCode).isEnabled());

        ((EditText) bind.findViewById(R.id.et_code)).setText("000000".equals(backend.code("13900000003")) ? "111111" : "000000");
        Centre.click(bind, R.id.btn);
        await(() -> "验证码错误,请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.et_code)).setText(backend.code("13900000003"));
        Centre.click(bind, R.id.btn);
        await(bind::isFinishing);
        assertEquals("13900000003", CallingNumberListActivity.getCallingNumber());
        // Hands the bind screen's result to the list, which then reloads and shows the new row.
        Centre.back(list, bind);
        await(() -> rows.getAdapter().getItemCount() == 1);
        // The bound number is listed with the "（主叫号码）" suffix.
        assertEquals("13900000003（主叫号码）", Centre.text(rows, 0, R.id.tv_content));
    }
}
