/*
 * Builds the notary office home screen from the logged-in account: a looping banner pager, a list
 * of evidence functions, the organisation name with a message icon in the title bar, and a
 * dismissible bar showing the newest notice. onViewCreated sets all of this up once, onResume asks
 * the server for the notice state on every resume, and onEvent reapplies account data or opens
 * dialogs when app events arrive. A function tap passes through a permission check, an authority
 * check and, for function type 15, a server-side service check before EvidActions opens the page.
 * The adapter's clickEnabled flag blocks repeat taps until each of these paths finishes. Activity
 * and permission results are passed on to EvidActions.
 */
package com.telrevex.cloud.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConstants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BannerBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.InputDialog2;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.MessageService;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.LoopPagerAdapter;
import com.telrevex.cloud.widget.LoopViewPager;
import com.google.gson.JsonObject;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.ActivityUtils;
import common.util.DateUtils;
import common.util.FileUtil;
import common.util.ImageLoader;
import common.util.PrefUtils;
import common.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * <h2>公证处首页</h2>
 */
public class HomeFragment extends BaseFragment {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.viewpager)
    LoopViewPager mViewPager;
    @BindView(R.id.tvMessageInfo)
    TextView mTvMessage;
    @BindView(R.id.progress)
    View mProgress;
    /**
     * Kept so onEvent can reuse the same adapter when account data changes; it is created in
     * onViewCreated, or in onEvent if onViewCreated returned early.
     */
    private BannerPagerAdapter bannerAdapter;

    /**
     * Time in milliseconds of the last successful service check. It starts at 0, so the first
     * check after creation always queries the server, and only a successful reply updates it.
     */
    private long lastServiceCheckTime;

    @Override
    protected void showTestEnvironmentTip(View tip) {
        ToastUtils.show("当前运行的是测试环境，请不要外传。正式环境下该按钮会消失");
    }

    /**
     * 接收页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EvidActions.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * 接收权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera permission request made with code 102 in onCameraPermissionCancel comes back
        // through here to EvidActions.
        EvidActions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the message list or another page refreshes
        // both the unread icon and the notice bar.
        loadNoticeStatus();
    }

    @Override
    protected void onRightClick(View right) {
        // Resets the icon to the plain message icon before opening the list, so the unread marker
        // set by loadNoticeStatus clears at once; the next resume asks the server again.
        getTitleBar().setRightImage(R.mipmap.ic_message);
        ActivityUtils.start(getContext(), MessageActivity.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without a logged-in account nothing below can be filled in, so the fragment hands off to
        // RootActivity with code 3 and skips all view setup.
        UserBean user = App.getAccount();
        if (user == null) {
            RootActivity.launch(getContext(), 3);
            return;
        }
        // 禁止 - 滑动超出效果
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is set after a 300 ms delay so the list has been laid out, because
        // FunctionGridAdapter.onCreateItemView divides mRecyclerView.getHeight() by six. Before
        // layout the height is 0, and every row would fall back to the 74dp minimum.
        mRecyclerView.postDelayed(() -> initRecyclerView(), 300);
        mViewPager.setAdapter(bannerAdapter = new BannerPagerAdapter());
        bannerAdapter.setData(user.tbBanner);
        // Indicators are refreshed after setData so their count matches the new banner list.
        mViewPager.updateIndicators();
        getTitleBar().setTitle(user.orgInfo.orgName);
        getTitleBar().setRightImage(R.mipmap.ic_message);
        initData();
        loadData();
    }

    @OnClick({R.id.ivMessageClose, R.id.tvMessageInfo})
    void onclick(View view) {
        // Both the notice text and the close icon end up here. Tapping the text also opens the
        // message list, and either way the shown notice is marked as read.
        if (view.getId() == R.id.tvMessageInfo) {
            // 打开消息列表
            onRightClick(view);
        }
        // Saves the id that loadNoticeStatus stored as the view's tag, so a later reply with the
        // same msgId keeps the bar hidden.
        PrefUtils.putString("file_common", "noticeId", (String) mTvMessage.getTag());
        hideMessageBar();
    }

    /**
     * Hides the whole bar by hiding the text view's parent, which also holds the close icon.
     */
    private void hideMessageBar() {
        ((View) mTvMessage.getParent()).setVisibility(View.GONE);
    }

    private void loadData() {
    }

    /**
     * 初始化功能列表
     */
    private void initRecyclerView() {
        // The delayed call can run after the view is gone, when the binding has already set
        // mRecyclerView to null.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(new FunctionGridAdapter());
        }
    }

    /**
     * 获取最新的消息通知
     */
    private void loadNoticeStatus() {
        // One reply carries two results: msgHint decides the title bar icon, and lastNotice
        // decides whether the bar is shown.
        ApiClient.create(MessageService.class).getNoticeStatus()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onError(int errorCode, String message) {
                        // Any failure hides the bar rather than leaving an old notice on screen.
                        hideMessageBar();
                    }

                    @Override
                    public void onSuccess(JsonObject jsonBean) {
                        // Only the exact string YES picks the unread icon; a missing field or any
                        // other value shows the plain one.
                        if ("YES".equals(ApiObserver.getString(jsonBean, "msgHint"))) {
                            getTitleBar().setRightImage(R.mipmap.ic_message2);
                        } else {
                            getTitleBar().setRightImage(R.mipmap.ic_message);
                        }

                        boolean hide = true;
                        if (jsonBean.has("lastNotice")) {
                            JsonObject messageBean = jsonBean.getAsJsonObject("lastNotice");
                            String msgTitle = ApiObserver.getString(messageBean, "msgTitle");
                            String msgId = ApiObserver.getString(messageBean, "msgId");
                            // The bar appears only when the latest notice id differs from the one
                            // saved when the user last tapped or closed the bar. For example,
                            // saved id 41 with latest id 42 shows notice 42, while both being 42
                            // keeps the bar hidden.
                            if (!PrefUtils.getString("file_common", "noticeId").equals(msgId)) {
                                mTvMessage.setText(msgTitle);
                                mTvMessage.setTag(msgId);
                                hide = false;
                            }
                        }
                        if (hide) {
                            hideMessageBar();
                        } else {
                            ((View) mTvMessage.getParent()).setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * 显示网址输入对话框
     */
    private void showWebsiteInputDialog(String inputUrl) {
        InputDialog2 dialog = new InputDialog2(getActivity());
        // The confirm button checks the URL before closing; the negative button asks for the
        // camera permission instead of only closing.
        dialog.setDefaultText(inputUrl)
                .setPositiveButton(null, (di, i) -> onWebsiteConfirm(di, i))
                .setNegativeButton((di, i) -> onCameraPermissionCancel(di, i))
                .show();
    }

    /**
     * 网址输入对话框的按钮点击事件
     */
    private void onWebsiteConfirm(DialogInterface dialog, int which) {
        String url = ((InputDialog2) dialog).getInputText();
        // showIf shows its toast and returns true when its condition holds. The || stops at the
        // first failure, so an empty entry shows only the first message, and the early return
        // leaves the dialog open for correction.
        if (ToastUtils.showIf(TextUtils.isEmpty(url), "请输入网址")
                || ToastUtils.showIf(!DateUtils.isUrl(url), "请输入正确的网址")) {
            return;
        }
        // The dialog closes only after a valid URL has been handed to EvidActions.
        EvidActions.openWebsite(this, url);
        dialog.dismiss();
    }

    /**
     * 授权相机按钮的点击事件
     */
    private void onCameraPermissionCancel(DialogInterface dialog, int which) {
        // 提示相机权限
        FileUtil.requestPermissions(HomeFragment.this, getString(R.string.take_web),
                102, "android.permission.CAMERA");
        // Request code 102 ties the user's answer to onRequestPermissionsResult; the dialog closes
        // at once whatever the answer.
        dialog.dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    public void onEvent(int type, Object data) {
        // Each case number is an app event type handled here; any other type is ignored.
        switch (type) {
            case 2:
                // Case 2 reapplies the stored account: banners, indicators, title, and the
                // function list, whose row count depends on the account's showScreenButton.
                UserBean user = App.getAccount();
                if (user != null) {
                    // The banner adapter may not exist yet if onViewCreated returned early for a
                    // missing account, so it is created here.
                    if (bannerAdapter == null) {
                        mViewPager.setAdapter(bannerAdapter = new BannerPagerAdapter());
                    }
                    bannerAdapter.setData(user.tbBanner);
                    // The function list adapter is set only after the 300 ms delay in
                    // onViewCreated, so it can still be null here.
                    if (mRecyclerView.getAdapter() != null) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    mViewPager.updateIndicators();
                    getTitleBar().setTitle(user.orgInfo.orgName);
                }
                break;
            case 12:
                // Case 12 switches MainActivity to its mEvid tab by checking it and replaying that
                // tab's click handler.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.mEvid.setChecked(true);
                    activity.onClick(activity.mEvid);
                }
                break;
            case 9:
                // Case 9 reloads user info through EvidActions with a true flag and no callback.
                EvidActions.reloadUserInfo(true, null);
                break;
            case 13:
                // Case 13 opens the URL dialog only while this fragment is visible, with data as
                // the prefilled text. A null value becomes an empty string so the cast and the
                // default text both work.
                if (isVisible()) {
                    // 输入网址页面
                    if (data == null) {
                        data = "";
                    }
                    String url = (String) data;
                    showWebsiteInputDialog(url);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理首页广告点击
     */
    private class BannerPagerAdapter extends LoopPagerAdapter<BannerBean> implements View.OnClickListener {

        BannerPagerAdapter() {
            super(true);
        }

        @Override
        public View createBannerView(ViewGroup container, int position) {
            // Each banner page is a new ImageView stretched to fill the page. The banner's link is
            // stored as a tag under R.id.image_view so the shared click listener can read it back.
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(this);
            BannerBean bean = getItem(position);
            ImageLoader.load(HomeFragment.this, view, bean.bannerImg);
            view.setTag(R.id.image_view, bean.bannerUrl);
            return view;
        }

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag(R.id.image_view);
            Logger.debug("banner url", url);
            // Links that are not URLs do nothing. URLs are either intercepted as certificate links
            // or opened in WebActivity with the token added.
            if (DateUtils.isUrl(url)) {
                if (interceptCertificateLink(url)) {
                    // 存证证明拦截
                    return;
                }
                new WebActivity.Build(url, "").addToken().show(getContext());
            }
        }

    }

    /**
     * 拦截已发布电子存证存证证明的链接
     *
     * @return 是否拦截
     */
    private boolean interceptCertificateLink(String url) {
        // Only links containing the publicize-certificate path are intercepted. For those, a
        // dialog announces the feature, and its 了解更多 button opens the same link in WebActivity.
        if (!url.contains("/blockvoucher/publicizeCert/")) {
            return false;
        }
        new MessageDialog().setTitle("「电子数据公证存证证明」正式上线")
                .setMessage("轻量化证据保全解决方案")
                .setNegativeButton("了解更多", (di, i) -> onLearnMoreClick(url, di, i))
                .show(HomeFragment.this.getActivity());
        return true;
    }

    private void onLearnMoreClick(String url, DialogInterface di, int i) {
        new WebActivity.Build(url, "").addToken().show(getContext());
    }

    /**
     * <h3>首页功能列表适配</h3>
     */
    private class FunctionGridAdapter extends BaseRecyclerAdapter<Object> {
        /**
         * Computed once, when the first row is created, and reused for every later row.
         */
        int itemHeight = 0;
        /**
         * Guards against repeat taps. onItemClick clears it, and each path that ends a tap sets it
         * back: at once, on cancel or denial, or one second after a page opens.
         */
        boolean clickEnabled = true;
        /**
         * Lower bound for row height: 74dp converted to pixels for this screen.
         */
        int minItemHeight = FileUtil.dp2px(getContext(), 74);

        @Override
        public void onBindItem(RecyclerHolder holder, Object item, int position) {
            // The divider is hidden on the last visible row only.
            holder.getView(R.id.line).setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Positions index straight into the AccountUtil arrays, which stay aligned with the
            // rows because getItemCount only trims from the end.
            holder.getTextView(R.id.text_view).setText(AccountUtil.FUNCTION_NAMES[position]);
            holder.getTextView(R.id.text_view_info).setText(AccountUtil.FUNCTION_INFOS[position]);
            holder.getImageView(R.id.image_view).setImageResource(AccountUtil.FUNCTION_ICONS[position]);
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_item, parent, false);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Rows split the list height six ways but never go below the 74dp minimum. For
            // example, a 1200 px list gives 200 px rows, but at density 3 the 222 px minimum wins.
            if (itemHeight == 0) {
                itemHeight = mRecyclerView.getHeight() / 6;
            }
            params.height = Math.max(minItemHeight, itemHeight);
            return view;
        }

        @Override
        public int getItemCount() {
            UserBean user = App.getAccount();
            // When no account exists or showScreenButton is false, the count drops by one, which
            // removes the last entry of the arrays; with six icons, five rows would show.
            int invisible = user == null || !user.showScreenButton() ? 1 : 0;
            return AccountUtil.FUNCTION_ICONS.length - invisible;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap made while an earlier one is still being handled is ignored.
            if (!clickEnabled) {
                return;
            }
            clickEnabled = false;
            // The first runnable continues once EvidActions' check passes; the second re-enables
            // taps if the check is cancelled.
            EvidActions.checkPermission(() -> checkPermissionAndRun(position), () -> enableClickAfterCancel());
        }

        private void enableClickAfterCancel() {
            clickEnabled = true;
        }

        private void checkPermissionAndRun(int position) {
            // When AccountUtil reports authorization, the function runs straight away. Otherwise
            // the camera permission is requested first, and a denial re-enables taps.
            if (AccountUtil.isAuthorized()) {
                handleFunctionClick(position);
            } else {
                EvidActions.requestCameraPermission(() -> dispatchFunction(position), () -> enableClickAfterDenied());
            }
        }

        private void dispatchFunction(int position) {
            handleFunctionClick(position);
        }

        private void handleFunctionClick(int position) {
            // Maps the tapped icon's resource to an authority id and a function type for
            // checkAuthorityAndRun.
            switch (AccountUtil.FUNCTION_ICONS[position]) {
                case R.mipmap.home_ic_websave:
                    checkAuthorityAndRun(8003, 1);
                    break;
                case R.mipmap.home_ic_photosave:
                    checkAuthorityAndRun(8002, 5);
                    break;
                case R.mipmap.home_ic_callsave:
                    checkAuthorityAndRun(8001, 4);
                    break;
                case R.mipmap.home_ic_phone_video:
                    checkAuthorityAndRun(8011, 6);
                    break;
                case R.mipmap.home_ic_screen_video:
                    checkAuthorityAndRun(8015, 15);
                    break;
                case R.mipmap.home_ic_recordsave:
                    checkAuthorityAndRun(8004, 8);
                    break;
                default:
                    break;
            }
        }

        private void checkAuthorityAndRun(@AppConstants.AuthorityId int authorityId, @AppConstants.FunctionType int functionType) {
            UserBean user = App.getAccount();
            // App.getAccount() is dereferenced without a null check, so a user must be logged in when
            // a function is clicked.
            if (user.isFunctionAuthorityOpen(authorityId)) {
                Runnable command = () -> openFunctionPage(functionType);
                // Type 15 first goes through checkServiceOpenThenRun, which may run the command
                // later after a server reply, and taps are released at once. Other types open
                // their page directly.
                if (functionType == 15) {
                    // 先检测服务是否开通
                    checkServiceOpenThenRun(command);
                    clickEnabled = true;
                } else {
                    command.run();
                }
                return;
            }
            // Without the authority, a notice dialog is shown. Type 15 offers a button that dials
            // the service hotline; other types only state that the service is not open.
            MessageDialog dialog = new MessageDialog().setTitle("提示");
            if (functionType == 15) {
                dialog.setMessage(String.format("您未开通该服务，请联系%s咨询", "400-000-0000"))
                        .setPositiveButton("立即联系", (dialogInterface, which) -> callServiceHotline(dialogInterface, which));
            } else {
                dialog.setMessage("当前公证处未开通本服务！").setNegativeButton(null, null);
            }
            dialog.show(getActivity());
            clickEnabled = true;
        }

        private void enableClickAfterOpen() {
            clickEnabled = true;
        }

        private void openFunctionPage(int functionType) {
            // The one-second delay keeps a quick second tap from opening the page twice; with no
            // view to post on, taps are released at once.
            EvidActions.startFunction(HomeFragment.this, functionType);
            if (getView() != null) {
                getView().postDelayed(() -> enableClickAfterOpen(), 1000); // 延迟1秒后释放，避免双击
            } else {
                clickEnabled = true;
            }
        }

        private void callServiceHotline(DialogInterface dialog, int which) {
            FileUtil.callPhone(getActivity(), "400-000-0000");
        }

        private void enableClickAfterDenied() {
            clickEnabled = true;
        }

    }

    /**
     * 服务开通检测，没开通将不执行Runnable
     * 采取变相缓存策略：每8小时刷新一次，后续调用时，不执行检测。
     *
     * @param onServiceOpen 开通服务后执行
     */
    private void checkServiceOpenThenRun(Runnable onServiceOpen) {
        // 3600 * 8 * 1000 is 28,800,000 ms, or eight hours. Within that time after the last
        // successful check, the command runs without asking the server.
        if (System.currentTimeMillis() - lastServiceCheckTime < 3600 * 8 * 1000) {
            // 已经查询过，且没有过8小时
            onServiceOpen.run();
            return;
        }

        ApiClient.create(ApiService2.class).checkServiceOpen(FileUtil.buildParams(getContext()))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    private Disposable disposable;

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress view appears only if the reply takes longer than 500 ms, so
                        // fast replies show no spinner; both result paths dispose of this timer.
                        disposable = io.reactivex.Observable.timer(500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(aLong -> showProgress(aLong));
                    }

                    private void showProgress(Long tick) throws Exception {
                        if (mProgress != null) {
                            mProgress.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        disposable.dispose();
                        // The binding may have cleared mProgress by the time the reply arrives, in
                        // which case nothing more is shown.
                        if (mProgress == null) return;
                        mProgress.setVisibility(View.GONE);
                        // Error code 100 is answered with the not-opened dialog, which offers a
                        // button to call the hotline; other errors go to the base handler.
                        if (errorCode == 100) {
                            new MessageDialog().setMessage("您未开通该服务，请先联系客服400-000-0000")
                                    .setPositiveButton("立即联系", (dialog, which) -> callHotline(dialog, which))
                                    .show(getActivity());
                        } else {
                            super.onError(errorCode, message);
                        }
                    }

                    private void callHotline(DialogInterface dialog, int which) {
                        FileUtil.callPhone(getActivity(), "400-000-0000");
                    }


                    @Override
                    public void onSuccess(JsonObject jsonBean) {
                        // Only a successful reply records the time, so after a failure the next
                        // tap checks again.
                        lastServiceCheckTime = System.currentTimeMillis();// 保存检测时间
                        disposable.dispose();
                        if (mProgress == null) return;
                        mProgress.setVisibility(View.GONE);
                        onServiceOpen.run();
                    }
                });
    }

}
