/*
 * Lists the user's related persons, leaving out entries marked deleted, and opens
 * RelationshipAddActivity to add a new one or edit a tapped one. loadRelations fetches and parses
 * the list and then fills the adapter. It runs at start, on pull-to-refresh, and whenever the add
 * or edit screen returns RESULT_OK. onFinish ends both the loading overlay and the refresh
 * animation, so all three triggers share one completion path.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RelationshipBean;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.log.Logger;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RelationshipActivity extends BaseActivity {

  /**
   * Request codes for the add and edit screens; onActivityResult reloads on any RESULT_OK without
   * checking which code came back.
   */
  private static final int REQUEST_CODE_ADD = 23;
  private static final int REQUEST_CODE_EDIT = 24;

  @BindView(R.id.empty_hint_view)
  EmptyHintView emptyHintView;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView((R.id.refresh_layout))
  TwinklingRefreshLayout refreshLayout;

  private BaseRecyclerAdapter<RelationshipBean> adapter;

  private void loadRelations() {
    showLoading("正在加载数据 ...");
    ApiClient.create(ApiService.class)
            .getRelations()
          .map(ApiObserver.mapper(json ->
            parseRelations(json)))
          .compose(ApiClient.applySchedulers())
          .subscribe(new ApiObserver<List<RelationshipBean>>() {

            @Override
            public void onSuccess(List<RelationshipBean> list) {
              adapter.setData(list);
              // The empty hint appears only when the filtered list has no entries, which includes
              // the case where every entry was deleted.
              emptyHintView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
              super.onFinish();
              hideLoading();
              refreshLayout.finishRefreshing();
            }
          });
  }

  /**
   * Gson reads the tbRelation array into an ArrayList, so entries can be removed from it in place.
   */
  private List<RelationshipBean> parseRelations(JsonObject response) throws Exception {
    final Gson gson = new Gson();
      List<RelationshipBean> relationshipBeans = gson.fromJson(response.get("tbRelation"), new TypeToken<ArrayList<RelationshipBean>>() {}.getType());
      // 过滤已删除的关系人
      for (int i = 0; i < relationshipBeans.size(); i++) {
          RelationshipBean relationshipBean = relationshipBeans.get(i);
          if (relationshipBean.isDelete()){
            relationshipBeans.remove(relationshipBean);
            i--;
            Logger.debug("bean.realName=" + relationshipBean.realName + ";bean.isDelete=" + relationshipBean.isDelete);
          }
      }
    return relationshipBeans;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any successful return from the add or edit screen reloads the whole list; a cancelled one
    // leaves it as it is.
    if (resultCode == Activity.RESULT_OK) {
      loadRelations();
    }
  }

  @OnClick(R.id.btn_relationship_add)
  void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_relationship_add:
        // Passing null as the bean starts the screen for a new entry, while the edit path passes
        // the tapped bean.
        RelationshipAddActivity.start(this, null, REQUEST_CODE_ADD);
        break;
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    adapter = new BaseRecyclerAdapter<RelationshipBean>() {

      @Override
      public View onCreateItemView(ViewGroup parent, int viewType) {
        return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
      }

      @Override
      public void onBindItem(RecyclerHolder holder, RelationshipBean relationshipBean, int pos) {
        TextView tvContent = holder.getTextView(R.id.tv_content);
        // A null name is replaced by a placeholder, and PersonalInfoActivity.getIdTypeName turns
        // the id type code into a name.
        tvContent.setText(String.format("姓名：%s\n证件类型：%s\n证件号码：%s",
            relationshipBean.realName == null? "（姓名未知）":relationshipBean.realName,
                PersonalInfoActivity.getIdTypeName(relationshipBean.relationIdType),
                relationshipBean.card
        ));
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        super.onItemClick(parent, view, pos, id);
        RelationshipAddActivity.start(
            getActivity(),
            getItem(pos),
            REQUEST_CODE_EDIT);
      }
    };

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    recyclerView.setAdapter(adapter);

    // Only pull-down refresh is used; loading more at the bottom is turned off.
    refreshLayout.setEnableLoadmore(false);
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        loadRelations();
      }
    });

    loadRelations();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.relationship_activity;
  }
}
