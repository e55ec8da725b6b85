/*
 * Lets the user pick a notary office from a searchable, letter-indexed list, then either hands the
 * choice back to the caller or switches the signed-in account to that office on the server.
 * initView sets up the list, the header grid and the listeners, reads the launch flags and asks
 * for location permission. The permission result either starts a location fix, whose callback
 * calls loadOrgList, or loads the list at once. loadOrgList fetches and sorts the offices and
 * caches them in allOrgList or certOrgList. Later searches and filter changes reuse that cache
 * through applyFilter, which rebuilds the main list, the current-city header grid, the empty label
 * and the filter button state. Taps in both the header grid and the main list end in selectOrg.
 */
package com.telrevex.cloud.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.OrgListBean;
import com.telrevex.cloud.bean.OrgSwitchBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventCenter;
import com.telrevex.cloud.widget.SideBar;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.FileUtil;
import common.util.PrefUtils;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 摘要：用户选择公证处（注册、登录，以及切换公证处）
 **/
public class NotarySelectActivity extends BaseActivity {

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.recycler_view_search)
    RecyclerView recyclerViewSearch;

    /**
     * Floating letter label that initView hands to the side bar.
     */
    @BindView(R.id.tv_toast_letter)
    TextView tvLetter;
    @BindView(R.id.side_bar)
    SideBar sideBarLetter;

    @BindView(R.id.iv_clear_search)
    ImageView ivClearSearch;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    @BindView(R.id.tv_filter)
    TextView tvFilter;

    /**
     * Adapter for the two-column header grid; applyFilter fills it from currCityOrg.
     */
    private BaseRecyclerAdapter<OrgBean> curNotaryAdapter;

    /**
     * Main list adapter; its data is always the latest result of applyFilter, shown behind the
     * optional header.
     */
    private OrgListAdapter searchAdapter;
    /**
     * Orders offices by getLetterOfOrgName; both lists of each fetched response are sorted with
     * it.
     */
    private Comparator<OrgBean> orgComparator;

    /**
     * Kept so scrollToLetter can scroll with a zero offset, which puts the target row at the top.
     */
    private LinearLayoutManager linearLayoutManager;

    /**
     * True when the screen switches the account's office instead of returning a choice to the
     * caller.
     */
    private boolean switchNotary;

    /**
     * Created in initView and started only after permission is granted; stopped once a location
     * arrives or on destroy.
     */
    private LocationHelper locationManager;

    // 全量机构列表
    private OrgListBean allOrgList;
    // 支持保全机构列表
    private OrgListBean certOrgList;
    // 只显示支持保全机构
    private boolean showCert;

    /**
     * Inflated once and reused, so the adapter's contains check stops it from being added twice.
     */
    private View headerView;

    /**
     * Refreshed after every filter and when each fetch finishes.
     */
    private void updateEmptyView() {
        tvEmpty.setVisibility(searchAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 控制headerView的显隐
     */
    private void updateHeaderVisibility(boolean show) {
        if (show) {
            // The header is added only when the full list has current-city offices; this checks
            // allOrgList even while the cert list is shown, and on this path it leaves the header
            // as it was.
            if (allOrgList == null || allOrgList.currCityOrg == null || allOrgList.currCityOrg.size() <= 0) {
                // 没有本地机构，不显示头部
                return;
            }
            searchAdapter.addHeaderView(headerView);
        } else {
            searchAdapter.removeHeaderView(headerView);
        }
    }

    private void initHeaderView() {

        headerView = LayoutInflater.from(this).inflate(R.layout.notary_select_header_view, null, false);
        RecyclerView recyclerView = headerView.findViewById(R.id.recycler_view_cur_notary);
        // Two columns of current-city offices.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        curNotaryAdapter = new BaseRecyclerAdapter<OrgBean>() {
            final LayoutInflater inflater = NotarySelectActivity.this.getLayoutInflater();

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return inflater.inflate(R.layout.notary_select_header_view_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, OrgBean item, int position) {
                TextView name = holder.findView(R.id.tv_content);
                View cert = holder.getView(R.id.iv_cert);
                name.setText(item.orgName);
                cert.setVisibility(item.isOpenSaveCertificate() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Header taps take the same selectOrg path as main list rows; position indexes the
                // grid's own items directly.
                selectOrg(items.get(position));
            }
        };
        recyclerView.setAdapter(curNotaryAdapter);
    }

    private void onSearchChanged(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // 隐藏x清除
            ivClearSearch.setVisibility(View.GONE);
        } else {
            // 显示x清除
            ivClearSearch.setVisibility(View.VISIBLE);
        }

        // Uses whichever cache matches the filter. If that cache is missing, for example the cert
        // filter is on before its list was fetched, loadOrgList either refilters the full list or
        // starts a fetch.
        OrgListBean org = showCert ? certOrgList : allOrgList;
        if (org != null) {
            applyFilter(org, keyword);
        } else {
            // 重新搜索数据
            loadOrgList();
        }

        // Runs at once, so while a fetch is pending it still reflects the old data until the fetch
        // updates it.
        updateEmptyView();
    }

    /**
     * 滚动RecyclerView让索引字母后面的内容显示到RecyclerView的顶部
     */
    private void scrollToLetter(String letter) {
        // Nothing to scroll on an empty list.
        if (searchAdapter.isEmpty()) {
            return;
        }
        // '#' scrolls to the very top.
        if (letter.equals("#")) {
            // 滑动到开头去
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            // 找到这个字母开头的位置
            for (int i = 0, size = searchAdapter.getData().size(); i < size; i++) {
                String firstLetter = searchAdapter.getData().get(i).getFirstLetter();
                if (letter.equals(firstLetter)) {
                    // 滑动该索引字母到RecyclerView的顶部
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        }
    }

    /**
     * One fix is enough: the list loads with the located area, and then the helper is stopped.
     */
    private void onLocationReady(LocationHelper.LocationInfo info) {
        loadOrgList();
        locationManager.stop();
    }

    private void initListeners() {

        orgComparator = (o1, o2) -> o1.getLetterOfOrgName().compareTo(o2.getLetterOfOrgName());

        // 搜索框输入监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword reaches onSearchChanged already lowercased.
                onSearchChanged(s.toString().toLowerCase());
            }
        });

        // 索引字母点击监听
        sideBarLetter.setOnLetterChangedListener(NotarySelectActivity.this::scrollToLetter);
    }

    private void loadOrgList() {
        // A non-empty cached full list skips the network: it is refiltered locally, and
        // applyFilter applies the cert filter itself when showCert is set. As a result,
        // certOrgList is fetched only while the full list is still empty.
        if (allOrgList != null && allOrgList.allOrgList != null && allOrgList.allOrgList.size() > 0) {
            applyFilter(allOrgList, etSearch.getText().toString());
            return;
        }
        showLoading("请稍后...");
        // Sends the area of the current location; the second argument is "1" for cert-only results
        // and empty otherwise.
        String locArea = locationManager.getLocation().getArea();
        ApiClient.create(ApiService3.class).getOrgList(locArea, showCert ? "1" : "")
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<OrgListBean>() {
                    @Override
                    public void onFinish() {
                        // Spinner and empty label are reset here, whatever the outcome.
                        super.onFinish();
                        hideLoading();
                        updateEmptyView();
                    }

                    @Override
                    public void onSuccess(OrgListBean orgListBean) {
                        // 机构列表进行排序
                        Collections.sort(orgListBean.allOrgList, orgComparator);
                        // currCityOrg may be null and is then left unsorted.
                        if (orgListBean.currCityOrg != null) {
                            Collections.sort(orgListBean.currCityOrg, orgComparator);
                        }
                        // Cached by the showCert value at the time the response arrives: full list
                        // when off, cert list when on.
                        if (!showCert) {
                            allOrgList = orgListBean;
                        } else {
                            certOrgList = orgListBean;
                        }
                        applyFilter(orgListBean, etSearch.getText().toString());
                    }
                });
    }

    /**
     * 选定一个公证处
     */
    private void selectOrg(OrgBean org) {
        // Picker mode: the id and name go back to the caller in the result intent, and the screen
        // closes.
        if (!switchNotary) {
            Intent intent = new Intent();
            intent.putExtra("ResultNotaryID", org.orgId);
            intent.putExtra("ResultNotaryName", org.orgName);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // 切换公证处
            UserBean user = App.getAccount();
            // Picking the account's current office only shows a toast; no request is sent.
            if (user != null && TextUtils.equals(user.orgId, org.orgId)) {
                ToastUtils.show("公证处未切换");
                return;
            }
            showLoading("正在选择公证处...");
            // userId is sent as null when no account is signed in.
            ApiClient.create(ApiService3.class).switchOrg(org.orgId, user != null ? user.userId : null)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<OrgSwitchBean>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(OrgSwitchBean osb) {
                            hideLoading();

                            // Patches the saved account with the switch response; orgOpenBlock
                            // falls back to the tapped office's value when the response omits it,
                            // and orgId is taken from the response's orgInfo.
                            if (user != null) {
                                user.tbBanner = osb.tbBanner;
                                user.orgInfo = osb.orgInfo;
                                user.mobileScreencapStatus = osb.mobileScreencapStatus;
                                user.orgOpenBlock = osb.orgOpenBlock != null ? osb.orgOpenBlock : org.orgOpenBlock;
                                user.appCallPhone = osb.appCallPhone;
                                user.orgId = osb.orgInfo.orgId;
                                user.authority = osb.authority;
                                App.getInstance().saveUser(user);
                                // 通知公证处已切换
                                EventCenter.getInstance().post(2);
                            }
                            // 切换公证处成功，修改“显隐弹窗”
                            PrefUtils.putString("file_common", "show_biz_tips", "");

                            // Closes after a successful switch even when no account was present.
                            finish();
                        }
                    });
        }
    }

    /**
     * Entry point; the two flags become switchNotary and showCert in initView.
     */
    public static void start(Context context, boolean switchNotary, boolean showCert) {
        Intent intent = new Intent(context, NotarySelectActivity.class);
        intent.putExtra("IsSwitchNotary", switchNotary);
        intent.putExtra("showCert", showCert);
        context.startActivity(intent);
    }

    /**
     * List adapter that places header views ahead of the data: positions below getHeaderCount()
     * are headers, and each later position maps to items at that position minus the header count.
     */
    class OrgListAdapter extends BaseRecyclerAdapter<OrgBean> {
        private static final int ITEM_TYPE = 0;
        /**
         * Header types count up from Integer.MIN_VALUE so they never clash with ITEM_TYPE 0; with
         * one header, position 0 gets MIN_VALUE and position 1 gets 0.
         */
        private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;

        LayoutInflater inflater = NotarySelectActivity.this.getLayoutInflater();

        private final ArrayList<View> headerViews = new ArrayList<>();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // Any type below MIN_VALUE plus the header count is a header, and subtracting
            // MIN_VALUE gives its index, so MIN_VALUE + 1 is header 1. The stored view itself is
            // returned, so each header is one shared instance.
            if (viewType < HEADER_TYPE_BASE + getHeaderCount()) {
                // 处理headerView
                return headerViews.get(viewType - HEADER_TYPE_BASE);
            }
            return inflater.inflate(R.layout.notary_select_item, parent, false);
        }

        void addHeaderView(View headerView) {
            if (headerView == null) return;
            // Adding the same view again is ignored.
            if (!headerViews.contains(headerView)) {
                headerViews.add(headerView);
                notifyDataSetChanged();
            }
        }

        int getHeaderCount() {
            return headerViews.size();
        }

        @Override
        public OrgBean getItem(int i) {
            // Header positions and an empty or null data list both yield null.
            if (i >= getHeaderCount() && items != null && items.size() != 0) {
                return items.get(i - getHeaderCount());
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // headerView + content
            return getHeaderCount() + (items == null ? 0 : items.size());
        }

        @Override
        public int getItemViewType(int position) {
            if (position < getHeaderCount()) {
                return position + HEADER_TYPE_BASE;
            } else {
                return ITEM_TYPE;
            }
        }

        /**
         * 判断索引当前的item是否是某个字母的第一项
         */
        private boolean isFirstOfLetter(int index) {
            // Takes an items index, not an adapter position. The first item always shows a letter;
            // any other item shows one only when its first letter differs from the previous
            // item's, ignoring case, so for A, a, B the labels appear at 0 and 2.
            if (index == 0) {
                return true;
            }
            String firstLetter = items.get(index).getFirstLetter();
            String preLetter = items.get(index - 1).getFirstLetter();
            return firstLetter.compareToIgnoreCase(preLetter) != 0;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, OrgBean data, int position) {
            if (position < getHeaderCount()) {
                // headerView无需绑定
                return;
            }
            // Converted to an items index before isFirstOfLetter.
            position = position - getHeaderCount();
            TextView tvLetter = holder.findView(R.id.tv_letter);
            TextView tvOrgName = holder.findView(R.id.tv_notary_name);
            View tvCert = holder.getView(R.id.iv_cert);

            tvOrgName.setText(data.orgName);

            if (isFirstOfLetter(position)) {
                // 第一个
                tvLetter.setText(data.getFirstLetter());
                tvLetter.setVisibility(View.VISIBLE);
            } else {
                tvLetter.setVisibility(View.GONE);
            }
            tvCert.setVisibility(data.isOpenSaveCertificate() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Click positions include headers; a tap on a header row becomes negative here and is
            // ignored.
            position = position - getHeaderCount();
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }
            selectOrg(items.get(position));
        }

        void removeHeaderView(View headerView) {
            // Removing a view that is not present still triggers a full refresh.
            headerViews.remove(headerView);
            notifyDataSetChanged();
        }
    }

    /**
     * 数据过滤
     */
    private void applyFilter(OrgListBean listBean, String text) {
        ArrayList<OrgBean> matchedList = new ArrayList<>();

        if (listBean != null) {
            if (listBean.allOrgList != null) {
                for (OrgBean bean : listBean.allOrgList) {
                    // A bean matches when its name contains the text or its letter form starts
                    // with it; empty text matches every bean, since both checks pass for an empty
                    // string.
                    boolean matchFilter = bean.orgName.contains(text) || bean.getLetterOfOrgName().startsWith(text);

                    // With showCert set, only matching offices with isOpenSaveCertificate are
                    // kept, which lets the cached full list serve the cert view.
                    if (showCert) {
                        if (bean.isOpenSaveCertificate() && matchFilter) {
                            // 筛选了证书保全，同时匹配了关键字才添加到显示列表中
                            matchedList.add(bean);
                        }
                    } else {
                        if (matchFilter) {
                            matchedList.add(bean);
                        }
                    }
                }
            }
        }
        // The main list is replaced on every call; a null listBean leaves it empty.
        searchAdapter.setData(matchedList);
        if (listBean != null) {
            // With a null listBean the header grid keeps its previous data.
            curNotaryAdapter.setData(listBean.currCityOrg);
        }
        // The header shows only without the cert filter and when the trimmed search text is empty.
        updateHeaderVisibility(!showCert && etSearch.getText().toString().trim().isEmpty());
        updateEmptyView();
        // Keeps the filter button's selected state in step with showCert, because onClick reads it
        // back to toggle.
        tvFilter.setSelected(showCert);
    }


    @OnClick({R.id.iv_clear_search, R.id.tv_filter})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_search:
                // Clearing the text fires the TextWatcher, which refilters and hides the clear
                // icon.
                etSearch.setText("");
                break;
            case R.id.tv_filter:
                // Toggles from the button's selected state; applyFilter then sets that state to
                // match the new showCert.
                showCert = !tvFilter.isSelected();
                loadOrgList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null-checked, because it is created only in initView.
        if (locationManager != null) {
            locationManager.stop();
            locationManager = null;
        }
    }

    private static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FileUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (FileUtil.isAllGranted(permissions, grantResults)) {
                // A non-zero return from start means no fix is coming, so the list loads at once;
                // otherwise onLocationReady does the load.
                if (locationManager.start(this, this::onLocationReady) != 0) {
                    loadOrgList();
                }
            } else {
                // Denied permission still loads the list, only without a fresh location fix.
                loadOrgList();
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        sideBarLetter.setTextView(tvLetter);

        // 设置RecyclerView
        recyclerViewSearch.setLayoutManager(linearLayoutManager = new LinearLayoutManager(this));
        // searchAdapter and linearLayoutManager must exist before any text change or side bar tap
        // reaches onSearchChanged or scrollToLetter.
        recyclerViewSearch.setAdapter(searchAdapter = new OrgListAdapter());
        recyclerViewSearch.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        initHeaderView();
        initListeners();

        // Without these extras the screen runs in picker mode with the cert filter off.
        switchNotary = getIntent().getBooleanExtra("IsSwitchNotary", false);
        showCert = getIntent().getBooleanExtra("showCert", false);
        tvFilter.setSelected(showCert);

        // 首次载入，显示进度条
        showLoading(null);

        // 定位
        locationManager = new LocationHelper();
        // Loading waits for the permission result; onRequestPermissionsResult drives both the
        // located and the unlocated paths.
        FileUtil.requestPermissions(this, getString(R.string.location_notary), PERMISSION_REQUEST_CODE, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notary_select_activity;
    }
}
