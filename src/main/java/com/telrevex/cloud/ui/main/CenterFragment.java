/*
 * Builds the account center screen: balance, points and gift amount from getUserAsset, the account
 * name with a clickable real-name status, the avatar, an invite code and a three-column grid of
 * feature tiles. onViewCreated reads the cached account to set mIsOrg and mIsSubAccount. These
 * flags decide whether the points row shows and, through FuncAdapter, which tiles appear. onResume
 * then attaches the adapter and refreshes the invite code. Pull-to-refresh and a tap on the money
 * area both call refreshData, and the asset request ends the refresh animation. Actions that need
 * UserInfoBean go through runAfterUserInfo, which first loads it when App.getAccount().infoBean is
 * null.
 */
package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AccountUtil;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.IdTypeBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.dialog.AvatarPickDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.BillActivity;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.ui.center.ClientServiceActivity;
import com.telrevex.cloud.ui.center.OptionFeedbackActivity;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.center.OrgInfoActivity;
import com.telrevex.cloud.ui.center.PersonalInfoActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.telrevex.cloud.ui.center.RelationshipActivity;
import com.telrevex.cloud.ui.center.SubAccountListActivity;
import com.telrevex.cloud.ui.center.SystemSettingActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.DividerItemDecoration;
import com.google.gson.JsonObject;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.ActivityUtils;
import common.util.ImageLoader;
import common.util.FileUtil;
import common.util.PrefUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CenterFragment extends BaseFragment {

    /**
     * Request codes given to startForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult branch on them, so each value must stay distinct.
     */
    private static final int REQUEST_RECHARGE = 12;
    private static final int REQUEST_ORG_INFO = 13;
    private static final int REQUEST_STORAGE_PERMISSION = 14;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.top_background)
    ImageView mTopView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_view_money)
    TextView mTvMoney;
    @BindView(R.id.tvGiven)
    TextView tvGiven;
    @BindView(R.id.image_view_avtar)
    ImageView mIvAvtar;
    @BindView(R.id.tv_account)
    TextView mTvAccount;

    @BindView(R.id.invite_code)
    TextView mInviteCode;
    @BindView(R.id.qr_code)
    ImageView mQrcodeView;

    @BindView(R.id.layout_jifen)
    View mJIfenLayout;
    @BindView(R.id.tv_jifen)
    TextView mTvJifen;

    /**
     * Set in onViewCreated from the cached account and copied into FuncAdapter when onResume first
     * builds it; later changes to these fields do not rebuild the tile list.
     */
    private boolean mIsOrg;
    private boolean mIsSubAccount;
    /**
     * Created lazily in onResume and kept across resumes, so the tile list is built once per
     * fragment instance.
     */
    private FuncAdapter mAdapter;

    /**
     * One ButterKnife handler for the six clickable views wired in CenterFragment_ViewBinding,
     * dispatched on the view id.
     */
    @OnClick({R.id.text_view_recharge, R.id.fl_money, R.id.image_view_avtar, R.id.qr_code, R.id.layout_jifen, R.id.text_view_bill})
    void onClick(View view) {
        switch (view.getId()) {
            // Tapping the balance area runs the same reload as pull-to-refresh.
            case R.id.fl_money:
                refreshData();
                break;
            case R.id.text_view_recharge:
                //充值
                ActivityUtils.startForResult(this, RechargeActivity.class, REQUEST_RECHARGE);
                break;
            case R.id.text_view_bill:
                //查看账单
                ActivityUtils.start(getActivity(), BillActivity.class);
                break;
            // Organisation accounts open the organisation info screen, and an OK result from it
            // reloads the avatar in onActivityResult; other accounts pick a new avatar, and the
            // dialog hands the new upload time to uploadAvatar.
            case R.id.image_view_avtar:
                if(OrgBean.isOrgAccount()){
                    ActivityUtils.startForResult(this, OrgInfoActivity.class, REQUEST_ORG_INFO);
                } else {
                    //上传头像
                    new AvatarPickDialog()
                            .setOnUploadListener(this::uploadAvatar)
                            .show(getChildFragmentManager(), "image");
                }
                break;
            case R.id.qr_code:
                ActivityUtils.start(getActivity(), MyQrCodeActivity.class);
                break;
            case R.id.layout_jifen:
                // openJifenPage reads infoBean.isDistributor, so it runs only once user info is
                // present.
                runAfterUserInfo(this::openJifenPage);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled recharge leaves the shown balance as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECHARGE:
                    loadUserAsset();
                    break;
                case REQUEST_ORG_INFO:
                    // After the organisation info screen returns OK, the avatar is loaded again
                    // from the cached account; a null account skips the reload.
                    UserBean user = App.getAccount();
                    if(user != null){
                        ImageLoader.loadAvatar(this, mIvAvtar, user.userId, user.photoUploadTime, user.token);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw result goes to FileUtil as well as being checked here; the avatar is loaded from
        // the cached account only when all requested permissions were granted.
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                if (FileUtil.isAllGranted(permissions, grantResults)) {
                    UserBean user = App.getAccount();
                    ImageLoader.loadAvatar(this, mIvAvtar, user.userId, user.photoUploadTime, user.token);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built here rather than in onViewCreated, reading the mIsOrg and mIsSubAccount values
        // that onViewCreated has already set.
        if(mAdapter == null){
            mAdapter = new FuncAdapter(mIsOrg, mIsSubAccount);
        }
        // Attaches only when the RecyclerView holds a different adapter, so repeated resumes keep
        // the existing one.
        if(mRecyclerView.getAdapter() != mAdapter){
            mRecyclerView.setAdapter(mAdapter);
        }

        // The invite code depends on infoBean.recommendCode and on the points row visibility, so
        // it is refreshed once user info is available.
        runAfterUserInfo(this::updateInviteCode);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Requires a cached account here, because its fields are read without a null check.
        UserBean user = App.getAccount();
        mIsOrg = user.userType == 4;
        // A sub-account needs both an org account (userType 4) and the stored accountType equal to
        // 1. For example, userType 4 with accountType 1 gives mIsOrg true and mIsSubAccount true,
        // which hides the points row and swaps the sub-account and share tiles for the VIP invite.
        mIsSubAccount = mIsOrg && PrefUtils.getInt("file_user", "accountType") == 1;
        // Half a dp converted to pixels is passed as both divider sizes of the grid.
        int divider = FileUtil.dp2px(getContext(), 0.5f);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(new ColorDrawable(0xFFDFE3E5), divider, divider));
        // The points row shows only for org main accounts; updateInviteCode later reads this
        // visibility to decide whether the invite code shows.
        mJIfenLayout.setVisibility(mIsOrg && !mIsSubAccount ? View.VISIBLE : View.GONE);
        // Accounts flagged by hiddenPayButton lose the recharge entry.
        if(user.hiddenPayButton()){
            view.findViewById(R.id.text_view_recharge).setVisibility(View.GONE);
        }

        // Reloads user info without a loading indicator; updateAccountInfo then fills the account
        // line.
        refreshUserInfo(false);

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // Pixel distance that a full pull (fraction 1) adds to the top background.
            int headerHeight = FileUtil.dp2px(getActivity(), 80.0f);

            // stretch the top background along with the pull distance
            @Override
            public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
                // New height is the pulled share of headerHeight plus the avatar container's
                // height. For example, a fraction of 0.5 with headerHeight 240px adds 120px.
                params.height = (int) (headerHeight * fraction) + ((View)mIvAvtar.getParent()).getHeight();
                mTopView.setLayoutParams(params);
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                refreshData();
            }

            @Override
            public void onFinishRefresh() {
                // A fraction of 0 shrinks the background back to the avatar container's height
                // when refreshing ends.
                onPullingDown(mRefreshLayout, 0);
            }
        });

        // Asks for write storage with a rationale text; the answer arrives in
        // onRequestPermissionsResult under REQUEST_STORAGE_PERMISSION.
        FileUtil.requestPermissions(this, "是否授权读写存储权限，用于将头像图片下载展示", REQUEST_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        registerEvent();

        // The balance is also fetched once when the view is created, not only on refresh.
        loadUserAsset();
    }

    @Override
    public void onEvent(int eventId, Object object) {
        super.onEvent(eventId, object);
        // Event id 16 triggers a quiet user info reload; the getActivity check skips it once the
        // fragment is detached.
        if(eventId == 16 && getActivity() != null){
            refreshUserInfo(false);
        }
    }

    private void updateAccountInfo() {
        // Runs as the reloadUserInfo callback, so it clears the loading indicator first and then
        // returns early when the views are unbound and mTvAccount is null.
        hideLoading();
        if(mTvAccount == null){
            return;
        }
        UserBean user = App.getAccount();
        // A missing account gives an empty name, so the status span then starts at index 0.
        String account = user == null ? "" : user.userAccount;
        UserRealName realName = UserRealName.getInstance();
        // Without real-name data, the account line keeps its previous text.
        if(realName == null) {
            return;
        }
        String str = String.format("%s（%s）", account, UserRealName.getStatus(realName.auditState));
        // Only the status suffix is clickable, from the end of the account text to the end of the
        // string. For example, account "abc" makes characters 3 onward open the real-name page.
        ActivityUtils.setClickSpan(mTvAccount, str, account.length(), str.length(), 0xFFFF9933, false, this::openRealNameAuth);
    }

    private void openRealNameAuth(View view) {
        // Opens the real-name page in WebActivity, adding the H5 real-name type and a token part.
        new WebActivity.Build("https://h5.service.example/realName/realName.html", "实名认证")
                .addPart("accountType", UserRealName.getH5RealNameType())
                .addToken()
                .show(getActivity(), false);
    }

    private void refreshData() {
        // The balance reload and the user info refresh run side by side; only the asset request
        // ends the pull-to-refresh animation.
        loadUserAsset();
        EvidActions.refreshUserInfo();
    }

    private void loadUserAsset() {
        // Placeholder text shows, and the gift line stays hidden, until the request answers.
        mTvMoney.setText("刷新中...");
        tvGiven.setVisibility(View.GONE);
        ApiClient.create(ApiService3.class)
                .getUserAsset(1)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onFinish() {
                        // Stops the pull-to-refresh spinner when the request finishes.
                        mRefreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        mTvMoney.setText("未刷新");
                    }

                    @Override
                    public void onSuccess(JsonObject json) {
                        // The casts keep whole numbers, so a fractional value such as 12.9 would
                        // show as 12; points are cast to long.
                        mTvMoney.setText(String.valueOf((int) getNumber(json, "token")));
                        mTvJifen.setText(String.valueOf((long) getNumber(json, "points")));
                        tvGiven.setVisibility(View.VISIBLE);
                        // The gift line is shown only on success, so it stays hidden after an
                        // error.
                        tvGiven.setText(String.format(Locale.CHINESE, "(%d水晶币)", (int) getNumber(json, "present")));
                    }
                });
    }

    private void refreshUserInfo(boolean showLoading) {
        // updateAccountInfo runs once the user info reload completes.
        EvidActions.reloadUserInfo(showLoading, this::updateAccountInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.center_fragment;
    }

    /**
     * Feature grid whose tiles are keyed by their icon resource: IdTypeBean.code holds the mipmap
     * id, which both draws the icon and selects the click action.
     */
    private class FuncAdapter extends BaseRecyclerAdapter<IdTypeBean> {

        boolean mIsOrg;
        boolean mIsSubAccount;
        int mItemHeight = 0;

        /**
         * Tile set depends on the flags. An org main account gets eight tiles, including
         * sub-account management and share copying. Every other account gets seven, with the VIP
         * invite in place of sharing.
         */
        FuncAdapter(boolean isOrg, boolean isSubAccount){
            mIsOrg = isOrg;
            mIsSubAccount = isSubAccount;
            ArrayList<IdTypeBean> list = new ArrayList<>();
            list.add(new IdTypeBean(R.mipmap.item_apply_info, "申办管理"));
            list.add(new IdTypeBean(R.mipmap.item_account_info, "个人资料"));
            if(isOrg && !isSubAccount) {
                list.add(new IdTypeBean(R.mipmap.item_child_account, "子账号管理"));
            }
            list.add(new IdTypeBean(R.mipmap.item_phone_manage, "语音号码绑定"));
            list.add(new IdTypeBean(R.mipmap.item_system_set, "系统设置"));
            if(isOrg && !isSubAccount) {
                list.add(new IdTypeBean(R.mipmap.item_share_info, "复制分享"));
            } else {
                list.add(new IdTypeBean(R.mipmap.item_invited_vip, "邀请VIP"));
            }
            list.add(new IdTypeBean(R.mipmap.item_opinion_feedback, "系统反馈"));
            list.add(new IdTypeBean(R.mipmap.item_service_center, "客服中心"));
            setData(list);
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.center_func_item, parent, false);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Item height is computed once from the grid's height, as a third minus the half-dp
            // divider, and reused for every later item. For example, a 900px grid with a 1px
            // divider gives 299px.
            if(mItemHeight == 0){
                mItemHeight = mRecyclerView.getHeight()/3-FileUtil.dp2px(getContext(), 0.5f);
            }
            params.height = mItemHeight;
            return view;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, IdTypeBean item, int position) {
            holder.getImageView(R.id.image_view).setImageResource(item.code);
            holder.getTextView(R.id.text_view).setText(item.name);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks dispatch on the icon id, so changing a tile's icon in the constructor also
            // needs the matching case here.
            switch (getItem(position).code) {
                case R.mipmap.item_account_info:
                    // Personal accounts pass through checkThen before personal info; org accounts
                    // open org info, whose OK result reloads the avatar.
                    if(!mIsOrg) {
                        EvidActions.checkThen(this::openPersonalInfo);
                    } else {
                        ActivityUtils.startForResult(CenterFragment.this, OrgInfoActivity.class, REQUEST_ORG_INFO);
                    }
                    break;
                case R.mipmap.item_address_manage:
                    ActivityUtils.start(getActivity(), AddressManageActivity.class);
                    break;
                case R.mipmap.item_apply_info:
                    ActivityUtils.start(getContext(), OrderManageActivity.class);
                    break;
                case R.mipmap.item_child_account:
                    ActivityUtils.start(getActivity(), SubAccountListActivity.class);
                    break;
                case R.mipmap.item_invited_vip:
                    runAfterUserInfo(this::openInvitePage);
                    break;
                case R.mipmap.item_opinion_feedback:
                    ActivityUtils.start(getActivity(), OptionFeedbackActivity.class);
                    break;
                case R.mipmap.item_phone_manage:
                    ActivityUtils.start(getActivity(), CallingNumberListActivity.class);
                    break;
                case R.mipmap.item_relation_manage:
                    ActivityUtils.start(getActivity(), RelationshipActivity.class);
                    break;
                case R.mipmap.item_service_center:
                    ActivityUtils.start(getActivity(), ClientServiceActivity.class);
                    break;
                case R.mipmap.item_share_info:
                    shareServiceText();
                    break;
                case R.mipmap.item_system_set:
                    ActivityUtils.start(getActivity(), SystemSettingActivity.class);
                    break;
            }
        }

        /**
         * Users without a recommend code go to the attend page; those with one go to the invited
         * friends list.
         */
        private void openInvitePage() {
            UserInfoBean user = App.getAccount().infoBean;
            if(user == null || TextUtils.isEmpty(user.recommendCode)) {
                ActivityUtils.start(getActivity(), InvitedAttendActivity.class);
            } else {
                ActivityUtils.start(getActivity(), InvitedFriendsActivity.class);
            }
        }

        private void openPersonalInfo() {
            // Confirmed accounts load user info and then open the page; others go through
            // confirmThen with openPersonalInfoDirect as the follow-up.
            if(AccountUtil.isConfirmed()) {
                EvidActions.loadUserInfo(new ApiObserver<UserInfoBean>() {
                    @Override
                    public void onSuccess(UserInfoBean info) {
                        ActivityUtils.start(getActivity(), PersonalInfoActivity.class);
                    }
                });
            } else {
                EvidActions.confirmThen(this::openPersonalInfoDirect);
            }
        }

        /**
         * Same load-then-open step as the confirmed branch, as a separate method so it can be
         * passed to confirmThen.
         */
        private void openPersonalInfoDirect() {
            EvidActions.loadUserInfo(new ApiObserver<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean info) {
                    ActivityUtils.start(getActivity(), PersonalInfoActivity.class);
                }
            });
        }

    }

    private void shareServiceText() {
        // Copies a fixed share message with a link through FileUtil.copyText.
        FileUtil.copyText(getContext(), "公证云 公证服务，你我共享\nhttps://cas.service.example/manualService.htm");
    }

    private void runAfterUserInfo(Runnable runnable) {
        // With user info cached the action runs at once; otherwise it runs only in the load's
        // onSuccess, so a failed load does not run it.
        if(App.getAccount().infoBean != null) {
            runnable.run();
        } else {
            EvidActions.loadUserInfo(new ApiObserver<UserInfoBean>(){
                @Override
                public void onSuccess(UserInfoBean userInfoBean) {
                    runnable.run();
                }
            });
        }
    }

    private void uploadAvatar(String photoUploadTime) {
        UserBean user = App.getAccount();
        // Stores the new upload time on the cached account before loading, so later avatar loads
        // in onActivityResult and onRequestPermissionsResult use it too.
        user.photoUploadTime = photoUploadTime;
        ImageLoader.loadAvatar(this, mIvAvtar, user.userId, photoUploadTime, user.token);
    }

    private void openJifenPage() {
        // Distributors open the org points page and others the attend page; infoBean must be
        // loaded, which the runAfterUserInfo caller provides.
        if(App.getAccount().infoBean.isDistributor) {
            ActivityUtils.start(getActivity(), OrgJifenActivity.class);
        } else {
            ActivityUtils.start(getActivity(), InvitedAttendActivity.class);
        }
    }

    private void updateInviteCode() {
        // A missing account or info gives an empty code, which hides both the code and the QR
        // view.
        UserInfoBean user = App.getAccount() == null ? null : App.getAccount().infoBean;
        String code = user == null ? "" : user.recommendCode;
        if(mInviteCode == null){
            return;
        }
        // Code and QR view show only when a code exists and the points row is hidden. The row is
        // visible only for org main accounts, so this holds just for other accounts.
        if(!TextUtils.isEmpty(code) && mJIfenLayout.getVisibility() != View.VISIBLE) {
            mInviteCode.setText("推荐码:" + code);
            mInviteCode.setVisibility(View.VISIBLE);
            mQrcodeView.setVisibility(View.VISIBLE);
        } else {
            mInviteCode.setVisibility(View.GONE);
            mQrcodeView.setVisibility(View.GONE);
        }
    }
}
