/*
 * Hosts two pages in a ViewPager: batch saving of evidence and batch applying for certificates,
 * each an ItemFragment told its mode by a boolean argument. The two tab labels and the pager stay
 * in step both ways, so tapping a tab moves the pager and swiping highlights the tab. Each
 * fragment fills its list from a local database query on the first page, then from a paged server
 * query driven by its filter view. It tracks selected ids in a set capped per mode and sends the
 * selection to payment, certification, the wait-apply list, remark editing or group moving. The
 * save cap comes from the launching intent; the apply cap comes from each server response.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.dialog.CertifyLauncher;
import com.telrevex.cloud.dialog.GroupSelectDialog;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import common.util.ActivityUtils;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import common.util.FileUtil;
import common.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 批量存证、批量出证页面
 */
public class EvidBatchActivity extends BaseActivity {
    @BindView(R.id.viewpager) ViewPager mViewPager;
    @BindView(R.id.batch_save) TextView mTvBatchSave;
    @BindView(R.id.batch_apply) TextView mTvBatchApply;

    /**
     * Per-selection cap for save mode; each fragment copies it in onViewCreated.
     */
    int maxSelectCount;

    /**
     * Passing 0 here also ends up as 30, because initView treats 0 like a missing extra.
     */
    public static void start(Context context,int maxSelectCount){
        Intent intent=new Intent(context,EvidBatchActivity.class);
        intent.putExtra("maxSelectCount",maxSelectCount);
        context.startActivity(intent);
    }

    @OnClick({R.id.batch_save,R.id.batch_apply})
    void onClick(View v){
        // Only the two tab ids are bound, so any id other than batch_save selects the apply tab.
        boolean isSave= v.getId()==R.id.batch_save; //存证，出证
        mTvBatchSave.setSelected(isSave);
        mTvBatchApply.setSelected(!isSave);
        // Page 0 is save and page 1 is apply, matching the boolean argument that getItem sets.
        mViewPager.setCurrentItem(isSave?0:1);
    }


    @Override
    protected void onRightClick(View v) {
        // The title bar's right image opens the wait-apply list.
        ActivityUtils.start(getActivity(), EvidWaitApplyActivity.class);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent=getIntent();
        getTitleBar().setRightImage(R.mipmap.ic_wait_apply);
        // 30 applies both when the extra is absent and when it is 0.
        maxSelectCount=intent.getIntExtra("maxSelectCount",30);
        if (maxSelectCount==0) maxSelectCount=30;
        mViewPager.setAdapter(new EvidPagerAdapter(getSupportFragmentManager()));
        // Keeps the tab highlights in step when the user swipes instead of tapping.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTvBatchSave.setSelected(position==0);
                mTvBatchApply.setSelected(position==1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the save tab and goes through onClick, so the tab state and the pager position
        // are set together.
        onClick(mTvBatchSave);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_batch_activity;
    }



    /**
     * Fixed two-page adapter; FragmentPagerAdapter keeps the fragments it creates in the
     * FragmentManager, so getItem runs only when a page has no existing fragment.
     */
    private class EvidPagerAdapter extends FragmentPagerAdapter {

        public EvidPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Bundle bundle=new Bundle();
            // true means save mode (position 0) and false means apply mode (position 1).
            bundle.putBoolean("type",position==0);
            Fragment fragment=new ItemFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return position==0?"批量存证":"批量出证";
        }
    }


    public static class ItemFragment extends BaseFragment implements EvidFilterView.FilterListener {
        @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
        @BindView(R.id.refresh_layout) TwinklingRefreshLayout mRefreshLayout;
        @BindView(R.id.btn_select_all) CheckBox mSelectAll;
        @BindView(R.id.select_num) TextView mSelectNum;
        @BindView(R.id.btn_batch) TextView mBtnBatch;
        @BindView(R.id.btn_group) TextView mBtnGroup;
        @BindView(R.id.btn_wait_apply) TextView mBtnWaitApply;
        @BindView(R.id.empty_view) TextView mEmptyView;
        @BindView(R.id.evid_filter) EvidFilterView mFilterView;

        /**
         * Last page index whose server response had rows; load-more requests currentPage+1.
         */
        int currentPage;
        /**
         * Latest filter from the filter view, replaced on every onFilterChanged before loading.
         */
        FilterEvidBean filter;
        ItemAdapter adapter;
        boolean saveMode; //存证还是出证模式
        /**
         * Ids persist across paging and refreshes until select-all is unchecked, a refresh event
         * arrives, or none of them are found in the loaded list.
         */
        Set<String> selectedIds=new HashSet<>();//已选中的证据ID
        int maxSaveCount;   //存证单次最大数量
        /**
         * Stays 0 until the first server response, so in apply mode addSelected refuses every id
         * before a page has loaded.
         */
        int maxApplyCount; //出证单次最大数量,由接口返回


        @OnClick({R.id.btn_select_all,R.id.btn_batch,R.id.btn_group,R.id.btn_wait_apply})
        void onClick(View v){
            switch (v.getId()){
                case R.id.btn_select_all: //全选
                    // Adds rows in list order until addSelected refuses at the cap. For example,
                    // with a cap of 30 and 50 rows, the first 30 are selected and one toast is
                    // shown.
                    if (mSelectAll.isChecked()){
                        List<EvidBean> datas = adapter.getData();
                        for (EvidBean bean:datas){
                            if (!addSelected(bean.evidId,true)){
                                break;
                            }
                        }
                    }else {
                        // Unchecking clears every selected id, including ids of rows no longer in
                        // the list.
                        selectedIds.clear();
                    }
                    updateSelectCount();
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.btn_batch:
                case R.id.btn_wait_apply: //出证
                    int checkedCount=selectedIds.size();
                    if (checkedCount <= 0) {
                        ToastUtils.show("您没有选择证据");
                        return;
                    }
                    v.setEnabled(false);
                    // The button stays disabled for 2 seconds, so repeat taps cannot start the
                    // next screen or request twice.
                    v.postDelayed(() -> v.setEnabled(true),2000);   //防止多次点击

                    List<EvidBean> list=new ArrayList<>();
                    boolean isScreen=false;
                    // Maps each selected id to its bean in the loaded data and drops ids not
                    // found. isScreen becomes true once any matched bean reports isScreen().
                    for (String evidId:selectedIds) {
                        for (EvidBean bean : adapter.getData()) {
                            if (TextUtils.equals(evidId, bean.evidId)) {
                                if (isScreen || bean.isScreen())
                                    isScreen=true;
                                list.add(bean);
                                break;
                            }
                        }
                    }
                    // When nothing matches, the selection is reset instead of acting on ids that
                    // are not in the list.
                    if (ToastUtils.showIf(list.isEmpty(),"选中项不在证据列表中")){
                        selectedIds.clear();
                        updateSelectCount();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (saveMode) {//是批量存证 跳转到 SaveEvidPayTipActivity
                        // If any chosen bean reports isScreen, the user must confirm first; both
                        // branches then open SaveEvidPayTipActivity with the same arguments.
                        if (isScreen){ //需要弹框提示 证据已预览并存包括在内
                            new MessageDialog()
                                    .setMessage("是否确定证据已预览并存证")
                                    .setPositiveButton(null, (dialog1, which) -> {
                                        saveEvids(list, dialog1, which);
                                    })
                                    .show(getActivity());
                        }else {
                            SaveEvidPayTipActivity.start(this,0,370,list.toArray(new EvidBean[0]));
                        }
                    } else {
                        // In apply mode, btn_batch certifies the matched beans at once.
                        // btn_wait_apply sends every selected id, including ids not in the list,
                        // joined into one string.
                        if (v.getId()==R.id.btn_batch){ //立即出证
                            CertifyLauncher.start(getActivity(), list.toArray(new EvidBean[0]));
                        }else {//加入待出证列表
                            addEvidsByIds(FileUtil.join(selectedIds.toArray(new String[checkedCount])));
                        }

                    }
                    break;
                case R.id.btn_group: //移动
                    checkedCount=selectedIds.size();
                    if (checkedCount==0) {
                        ToastUtils.show("您没有选择证据");
                        return;
                    }
                    // In save mode this button reads 备注 and opens remark editing. Beans of
                    // evidType 1 or 89 go under "title"; other selected ids go as a comma list
                    // under "index". For example, with A of type 1 plus B and C, index is "B,C"
                    // and title is [A].
                    if (saveMode) {
                        StringBuilder index = new StringBuilder();
                        ArrayList<EvidBean> evidTypes = new ArrayList<>();
                        for (EvidBean temp : adapter.getData()) {
                            if (selectedIds.contains(temp.evidId)) {
                                if (temp.evidType == 1 || temp.evidType == 89) {
                                    evidTypes.add(temp);
                                } else {
                                    index.append(",");
                                    index.append(temp.evidId);
                                }
                            }
                        }
                        Intent intent = new Intent(getContext(), EvidRemarkActivity.class);
                        // substring(1) removes the leading comma that every append adds; with no
                        // such ids, index is "".
                        intent.putExtra("index", index.length() > 1 ? index.toString().substring(1) : "");
                        intent.putExtra("title", evidTypes);
                        intent.putExtra("type", true);
                        startActivity(intent);
                        return;
                    }
                    // The dialog opens preset to the group of the single selected item, or "0"
                    // when several are selected. After a group is picked, matching beans are
                    // updated in place without reloading.
                    String groupId="0";
                    if (checkedCount==1){ //选中1条证据
                        for (EvidBean bean:adapter.getData()){
                            if (selectedIds.contains(bean.evidId)) {
                                groupId=bean.groupId;
                                break;
                            }
                        }
                    }
                    //如果选中多条证据，默认根目录移动
                    new GroupSelectDialog(getActivity(), groupId, !saveMode,
                            new GroupSelectDialog.OnGroupSelectListener() {
                                @Override
                                public void onGroupSelected(int groupType, String groupId, String groupName) {
                                    for (EvidBean temp : adapter.getData()) {
                                        if (selectedIds.contains(temp.evidId)) {
                                            temp.groupId = groupId;
                                            temp.setGroupName(groupName);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setEvidIds(selectedIds.toArray(new String[checkedCount]))
                            .show(v);
                    break;
            }
        }

        /** 将选中证据加入待出证列表 */
        private void addEvidsByIds(String zipId){
            // The loading indicator stays until onFinish; success only shows a toast and leaves
            // the selection as it is.
            showLoading(getString(R.string.loading));
            ApiClient.create(ApiService2.class)
                    .addWaitApply(zipId)
                    .compose(ApiClient.applySchedulers())
                    .subscribe(new ApiObserver<JsonObject>(){
                              @Override public void onFinish() {
                                  super.onFinish();
                                  ItemFragment.this.hideLoading();
                              }
                              @Override public void onSuccess(JsonObject list) {
                                  ToastUtils.show("添加成功");
                              }
                          });
        }

        /**
         * isNew reloads from page 1; otherwise it loads the page stored by refreshPage, which is
         * how refresh and load-more reach loadEvids through the filter view.
         */
        @Override public void onFilterChanged(boolean isNew, FilterEvidBean filter) {
            int index=isNew?1: pageIndex;
            this.filter =filter;
            if (this.isNoSaveFilter()){
                //无需查询，清空列表
                adapter.setData(new ArrayList<>());
                finishRefreshing();
            }else {
                loadEvids(index);
            }
        }

        /**
         * True when the filter leaves this mode nothing to show. Save mode needs noSave set; apply
         * mode is empty when noSave is the only one set among noSave, save and saveApply.
         */
        private boolean isNoSaveFilter(){
            if (saveMode){
                return !filter.noSave;
            }else {
                return filter.noSave && !filter.save && !filter.saveApply;
            }
        }

        /** 加载证据 */
        private void loadEvids(int index){
            // Local rows replace the list on the main thread, then the server page is fetched if
            // the type list is non-empty and its result is handed to adapter.setData(data, true).
            mEmptyView.setVisibility(View.GONE);
            String evidTypes="";
            // Save mode asks the server only for type 1: evidTypes is "1" if the filter includes
            // type 1, otherwise empty, which skips the server query.
            if (saveMode){
                for (int type:filter.evidType){
                    if (type==1)
                        evidTypes="1";
                }
            }else {
                evidTypes=filter.getEvidTypes();
            }
            String finalEvidTypes = evidTypes;
            Observable.<List<EvidBean>>create(emitter -> {
                // Local rows are read only for page 1 with status[0] equal to 0; otherwise an
                // empty list is emitted.
                if (index == 1 && filter.status[0] == 0) {
                    String whereClause = EvidListFragment.buildWhereClause(filter.groupId, filter.evidType, filter.status, filter.startTime, filter.endTime, filter.keyword);
                    Logger.debug("query sql whereClause:", whereClause);
                    emitter.onNext(App.getDb().query(EvidBean.class, whereClause, null));
                } else
                    emitter.onNext(Collections.emptyList());
                emitter.onComplete();
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(list -> {
                        // Only page 1 replaces the adapter contents here; later pages leave the
                        // existing rows until server data arrives.
                        if (index == 1)
                            adapter.setData(list);
                        return 1;
                    })
                    .observeOn(Schedulers.io())
                    .filter(v -> {
                        // An empty type list ends the chain after the local rows, skipping the
                        // server query; onComplete then finishes refreshing on the main thread.
                        boolean unSaved = TextUtils.isEmpty(finalEvidTypes);
                        return !unSaved;
                    })
                    .flatMap(o -> {
                        ApiService2 apiService=ApiClient.create(ApiService2.class);
                        // Apply mode sends orderBy "1"; save mode sends "".
                        String orderBy=saveMode?"":"1";
                        return apiService.queryEvidList(
                                filter.getGroupId(),
                                filter.sonUserId,
                                finalEvidTypes,
                                filter.getEvidStatus(),
                                filter.applyNotaryStatus,
                                filter.getExpire(),
                                filter.getStartTime(),
                                filter.getEndTime(),
                                filter.keyword,
                                filter.getCertificateApply(),
                                filter.getLetterApply(),
                                index,
                                orderBy
                        );
                    })
                    .compose(ApiClient.applySchedulers())
                    .subscribe(jsonObject -> {
                        if (ApiObserver.isSuccess(jsonObject.code)) {
                            JsonObject obj= (JsonObject) jsonObject.data;
                            JsonElement array = obj.get("list");
                            //单次最大申请数
                            maxApplyCount = (int) ApiObserver.getNumber(obj, "maxTestifySelectCount");
                            if (maxApplyCount==0)
                                maxApplyCount=100;
                            List<EvidBean> data= new Gson().fromJson(array, new TypeToken<ArrayList<EvidBean>>() {}.getType());
                            boolean pageHasRows = data != null && !data.isEmpty();
                            if (saveMode){
                                // 存证模式只保留状态为1的证据
                                for (int i=data.size()-1;i>=0;i--){
                                    EvidBean bean=data.get(i);
                                    if (bean.getStatus()!=1){
                                        data.remove(bean);
                                    }
                                }
                            }
                            if (!pageHasRows) {
                                // An empty page after the first tells the user that everything is
                                // loaded.
                                if (index>1)//最后一页，没有获取到证据
                                    ToastUtils.show("已加载全部");
                            }else {//加载到证据信息
                                // currentPage advances only when the server page returns rows. After an
                                // empty page, load-more requests the same next page again.
                                currentPage = index;
                            }

                            adapter.setData(data, true);
                        } else {
                            // A non-success code shows the server message; onComplete still
                            // finishes refreshing.
                            ToastUtils.show(jsonObject.message);
                            Logger.warn("accept jsonobj", jsonObject);
                        }
                    }, throwable -> {
                        // Errors only log and stop the refresh and load-more indicators.
                        Logger.error(throwable);
                        finishRefreshing();
                    }, () -> finishRefreshing());
        }

        /** 批量存证 */
        private void saveEvids(List<EvidBean> list,DialogInterface dialog1, int which){
            //去付款界面
            SaveEvidPayTipActivity.start(this, 0, 370, list.toArray(new EvidBean[0]));
        }

        /**
         * Stores the page, then asks the filter view to re-emit; its listener is onFilterChanged,
         * which reads pageIndex.
         */
        private void refreshPage(int page){
            pageIndex=page;
            mFilterView.refreshFilter();
        }

        //添加选中证据，超过最大数量时提示
        private boolean addSelected(String evidId,boolean loop){
            // The cap is checked before adding; with a cap of 30 and 30 selected, the 31st is
            // refused. loop picks the wording: the select-all text says the first N were kept, and
            // the single-tap text names the cap.
            int maxCount= saveMode? maxSaveCount : maxApplyCount;
            if (selectedIds.size()>=maxCount){ //达到最大选中数量
                ToastUtils.show(String.format(Locale.CHINESE,loop?
                        "到达最大数量，已选中前%d条":"到达单次最大数量%d条", maxCount));
                return false;
            }else {
                selectedIds.add(evidId);
                return true;
            }
        }



        private void updateEmptyView(){
            mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }

        private void updateSelectCount(){
            // Save mode shows the smaller of row count and cap, so 12 rows with a cap of 30 shows
            // "已选0/12"; apply mode shows the server cap.
            int max= saveMode ? Math.min(adapter.getItemCount(), maxSaveCount) : maxApplyCount;
            mSelectNum.setText(String.format(Locale.CHINESE,"已选%d/%d", selectedIds.size(),max));
        }

        private void finishRefreshing(){
            // Returns early when the activity is gone or finishing, since the load completes
            // asynchronously.
            if (getActivity() == null || getActivity().isFinishing()) return;
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
            updateEmptyView();
            updateSelectCount();
        }

        int pageIndex;  //刷新时请求的页码

        @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            mEmptyView.setText("暂无证据");
            registerEvent();
            mFilterView.setFilterListener(this);
            mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
                @Override
                public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                    refreshPage(currentPage+1);
                }

                @Override
                public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                    refreshPage(1);
                }
            });

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(adapter = new ItemAdapter());
            // The argument comes from getItem; a missing argument defaults to apply mode.
            saveMode=getArguments().getBoolean("type",false);
            // The cast requires the host activity to be EvidBatchActivity.
            maxSaveCount=((EvidBatchActivity)getActivity()).maxSelectCount;
            if (saveMode) {
                mBtnGroup.setText("备注");
                mBtnWaitApply.setVisibility(View.GONE);
                mBtnBatch.setText("存证");
                mFilterView.setSaveOrApplyView(true);
            }else {
                mBtnBatch.setText("立即出证");
                if (OrgBean.isMainAccount()){
                    //企业主账号才有下属账号查询
                    mFilterView.setAccountViewVisible(View.VISIBLE);
                }
                mFilterView.setSaveOrApplyView(false);
            }
            // 使用自动加载
            mRefreshLayout.startRefresh();
        }

        /**
         * Events 11 and 14 reset the selection and reload page 1; the apply page ignores 14.
         */
        @Override public void onEvent(int type, Object data) {
            if (type==11 || type==14) {
                if (type==14 && !saveMode){
                    //存证刷新只针对存证页面
                    return;
                }
                selectedIds.clear();
                refreshPage(1);
                mSelectAll.setChecked(false);
            }
        }

        @Override public int getLayoutId() {
            return R.layout.evid_batch_fragment;
        }



        private class ItemAdapter extends BaseRecyclerAdapter<EvidBean> {
            LayoutInflater inflater=getLayoutInflater();
            @Override public View onCreateItemView(ViewGroup parent, int viewType) {
                return inflater.inflate(R.layout.evid_item,parent,false);
            }

            @Override public void onBindItem(RecyclerHolder holder, EvidBean data, int position) {
                ((SwipeItemLayout)holder.itemView).setCanSwipe(false);
                // The row is built by the shared bindItemView, then its checkbox is set from the
                // selection set, so rows stay correct after notifyDataSetChanged.
                EvidListFragment.bindItemView(data, ItemFragment.this, holder,true);
                ((CheckBox)holder.getView(R.id.checkbox)).setChecked(selectedIds.contains(data.evidId));
            }

            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the checkbox; if addSelected refuses at the cap, the check is
                // reverted, and the count is updated afterwards.
                CheckBox checkBox= ActivityUtils.findView(view,R.id.checkbox);
                checkBox.toggle();
                EvidBean bean= getItem(position);
                if (checkBox.isChecked()){
                    if (!addSelected(bean.evidId,false))
                        checkBox.setChecked(false);
                }else {
                    selectedIds.remove(bean.evidId);
                }
                updateSelectCount();
            }
        }
    }
}
