/*
 * Shows an organisation's application records in an embedded WebFragment and switches the loaded
 * page by tab. The btnBgzs and btnBgh tabs load the apply-list page with showType "custody" or
 * "voucher". The btnGzs tab shows a second row, whose two apply buttons choose between the
 * evidence apply page and the online portal page. Every loading handler skips its work while
 * webFragment is null, so initView must create the fragment before anything loads.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.main.WebFragment;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.SearchLayout;
import com.zenvatro.log.Logger;

import java.util.Locale;

public class OrderManageActivity extends BaseActivity {

    @BindView(R.id.btn_gzs)
    RadioButton btnGzs;
    @BindView(R.id.btn_bgzs)
    RadioButton btnBgzs;
    @BindView(R.id.btn_bgh)
    RadioButton btnBgh;
    @BindView(R.id.layout_search)
    SearchLayout mSearchLayout;

    @BindView(R.id.apply_evid)
    RadioButton btnApplyEvid;
    @BindView(R.id.apply_online)
    RadioButton btnApplyOnline;
    @BindView(R.id.notary_paper_layout)
    View layoutNotaryPaper;
    /**
     * Created in initView; the check and apply handlers do nothing while it is still null.
     */
    WebFragment webFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.order_manage_activity;
    }

    @Override
    protected void onRightClick(View v) {
        finish();
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // The title ends with the account's organisation name, or with nothing after the dash when
        // no account is set.
        getTitleBar().setTitle("申办记录-" + (App.getAccount() == null ? "" : App.getAccount().orgInfo.orgName));
        getTitleBar().setRightText("关闭");
        // A missing "choice" extra counts as false, which makes the btnGzs tab the default.
        boolean choice = getIntent().getBooleanExtra("choice", false);

        if (choice) {
            btnBgzs.setChecked(true);
        } else {
            btnGzs.setChecked(true);
        }


        // Matches the evidence apply page that the non-choice branch below gives the fragment
        // under "build".
        btnApplyEvid.setChecked(true);
        mSearchLayout.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
        Bundle bundle = new Bundle();
        bundle.putBoolean("hiddenToolbar", true);
        if (choice) {
            bundle.putSerializable("build", new WebActivity.Build("https://www.records.example/custodyPaperTestify/myApplyList.htm", "")
                    .addPart("showType", "custody")
                    .addToken());
        } else {
            bundle.putSerializable("build", buildApplyUrl(false));
        }
        webFragment = new WebFragment();
        webFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, webFragment);
        ft.commit();
        // Called with the checked tab, so the notary-paper row and the page match the "choice"
        // extra.
        onCheckChange(choice ? btnBgzs : btnGzs, true);
    }

    /**
     * Opens the apply-list page filtered by showType. A null or empty keyword adds no "content"
     * part, so the full list shows. The token is added after every other part.
     */
    private void loadApplyList(String type, String keywords) {
        WebActivity.Build build = new WebActivity.Build("https://www.records.example/custodyPaperTestify/myApplyList.htm", "").addPart("showType", type);
        if (!TextUtils.isEmpty(keywords)) {
            build.addPart("content", keywords);
        }
        webFragment.loadBuild(build.addToken());
    }

    /**
     * A radio group reports both the button losing its check and the one gaining it, and only the
     * gaining call passes the isChecked test. The setChecked calls in initView run before
     * webFragment exists, so they load nothing here; that is why initView calls this method itself
     * afterwards.
     */
    @OnCheckedChanged(value = {R.id.btn_gzs, R.id.btn_bgzs, R.id.btn_bgh})
    void onCheckChange(CompoundButton button, boolean isChecked) {
        if (isChecked && webFragment != null) {
            int id = button.getId();
            switch (id) {
                case R.id.btn_bgzs:
                    layoutNotaryPaper.setVisibility(View.GONE);
                    loadApplyList("custody", null);
                    break;
                case R.id.btn_bgh:
                    layoutNotaryPaper.setVisibility(View.GONE);
                    loadApplyList("voucher", null);
                    break;
                case R.id.btn_gzs:
                    layoutNotaryPaper.setVisibility(View.VISIBLE);
                    onApplyTypeChecked(btnApplyEvid, true);
                    break;
            }
        }
    }


    /**
     * The apply buttons are handled on click rather than on check change. Each click checks its
     * button and then loads its page through onApplyTypeChecked.
     */
    @OnClick(value = {R.id.apply_evid, R.id.apply_online})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply_evid:
                btnApplyEvid.setChecked(true);
                onApplyTypeChecked(btnApplyEvid, true);
                break;
            case R.id.apply_online:
                btnApplyOnline.setChecked(true);
                onApplyTypeChecked(btnApplyOnline, true);
                break;
        }
    }

    void onApplyTypeChecked(CompoundButton button, boolean isChecked) {
        if (isChecked && webFragment != null) {
            switch (button.getId()) {
                case R.id.apply_online:
                    webFragment.loadBuild(buildApplyUrl(true));
                    break;
                case R.id.apply_evid:
                    webFragment.loadBuild(buildApplyUrl(false));
                    break;
            }
        }
    }


    /**
     * With online true this gives the portal order page with only a token. With online false it
     * gives the records apply page with isCase "0" plus the token.
     */
    private WebActivity.Build buildApplyUrl(boolean online) {
        if (online) {
            return new WebActivity.Build("https://h5.portal.example/H5/o_loginOperation.app?pageType=orderMnt", "")
                    .addToken();
        }
        return new WebActivity.Build("https://www.records.example/testify/showMyApply.htm", "")
                .addPart("isCase", "0")
                .addToken();
    }

    /**
     * With online false the search box, the tab row and the apply row are all hidden. With online
     * true the search box and tab row show, and the apply row shows only while btnGzs is checked.
     * For example, online true with btnBgh checked hides the apply row and leaves the apply
     * buttons untouched.
     */
    public void updateViewState(boolean online) {
        boolean showEvid = online && btnGzs.isChecked();
        mSearchLayout.setVisibility(online ? View.VISIBLE : View.GONE);
        ((View) btnGzs.getParent()).setVisibility(online ? View.VISIBLE : View.GONE);
        ((View) btnApplyEvid.getParent()).setVisibility(showEvid ? View.VISIBLE : View.GONE);
        if (showEvid) {
            String url = webFragment.getCurrentUrl();
            // Re-syncs the apply button to the loaded page: a URL on the records host means the
            // evidence page, any other host unchecks it. Throws if getCurrentUrl returns null.
            btnApplyEvid.setChecked(url.startsWith("https://www.records.example"));
        }
    }


    /**
     * Puts the count on a second line at 70% size. For title "A" and 3 the text is "A\n(3)",
     * length 5, and the span covers indexes 1 to 5: the line break and "(3)".
     */
    private CharSequence buildTabTitle(String title, int unCompleted) {
        String allText = String.format(Locale.CHINESE, "%s\n(%d)", title, unCompleted);
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), title.length(), allText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }


    @Override
    public void onBackPressed() {
        String url = webFragment.getCurrentUrl();
        Logger.debug(url);
        // On the apply-list page the activity closes at once. Elsewhere the fragment steps back in
        // its own history, and the activity closes only when there is nothing to go back to. The
        // OR short-circuits, so goBackIfPossible is not called on the list page.
        if (url.startsWith("https://www.records.example/custodyPaperTestify/myApplyList.htm") || !webFragment.goBackIfPossible()) {
            finish();
        }
    }

    /**
     * Searches only the custody and voucher lists. With btnGzs checked the keyword is ignored, yet
     * the action is still reported as handled.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        String keyword = v.getText().toString();
        if (btnBgzs.isChecked()) {
            loadApplyList("custody", keyword);
        } else if (btnBgh.isChecked()) {
            loadApplyList("voucher", keyword);
        }
        // 返回 true 表示处理完事件
        return true;
    }


}
