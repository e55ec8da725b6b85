/*
 * Drives the order-records screen, opened from the personal centre after a person logs in, and
 * checks each page the web view loads. The first page is checked, then the online-apply view, then
 * the voucher tab, then a keyword search. Each check finishes the web view's load by hand through
 * finishLoading, so whatever the screen does at the end of a load has run before its URL and the
 * visibility of the tab row are asserted.
 */
package com.telrevex.cloud.ui.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.BackendRule;
import com.telrevex.cloud.widget.X5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.AccountRoutes;

/** 申办记录: the record tabs and the search load their pages, and a loaded page keeps the tabs shown. */
@RunWith(RobolectricTestRunner.class)
public class OrderManageActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /** The page the web view loads last, after it has finished loading. */
    private static String finishLoading(OrderManageActivity screen) {
        // The X5WebView's getView result is cast to a platform WebView so Robolectric's shadow can
        // report loaded URLs and the client. The cast holds only when that inner view is a
        // WebView.
        WebView page = (WebView) ((X5WebView) screen.findViewById(R.id.web_view)).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // Robolectric never completes a page load on its own, so the client's onPageFinished is
        // called with the last URL to run the screen's end-of-load code.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return url;
    }

    @Test
    public void tabsAndSearchLoadTheirLists() {
        backend.logIn(AccountRoutes.PERSON, "gzy13800000001", "13800000001");
        OrderManageActivity screen = Screens.openFromCentre("申办管理");
        // Built from the logged-in account so the search URL can be checked to carry that
        // account's token.
        String token = "&token=" + App.getAccount().token;
        assertTrue(finishLoading(screen).startsWith("https://www.records.example/testify/showMyApply.htm?isCase=0&"));
        View tabs = (View) screen.findViewById(R.id.btn_gzs).getParent();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notary_paper_layout).getVisibility());

        screen.findViewById(R.id.apply_online).performClick();
        assertTrue(finishLoading(screen).startsWith("https://h5.portal.example/H5/o_loginOperation.app?pageType=orderMnt&"));
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // Runs the main-looper tasks queued by the earlier click before the tab is clicked.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_bgh).performClick();
        assertTrue(finishLoading(screen).contains("myApplyList.htm?showType=voucher&"));
        // The voucher tab hides the notary paper block, while the apply and online views above
        // keep it shown.
        assertEquals(View.GONE, screen.findViewById(R.id.notary_paper_layout).getVisibility());

        TextView search = screen.findViewById(R.id.layout_search).findViewById(R.id.et_search);
        search.setText("合同");
        // The search runs from the keyboard's search action, not from a button, so the editor
        // action is sent directly.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        String url = finishLoading(screen);
        assertTrue(url.contains("showType=voucher&content=合同&") && url.contains(token));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }
}
