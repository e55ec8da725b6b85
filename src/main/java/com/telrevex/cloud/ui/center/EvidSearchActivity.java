/*
 * Searches the server for evidence by keyword and lists the matches of one evidence type. initView
 * reads that type from an EvidManageResIdItem extra. search sends the key with the type, then
 * filters the returned list down to matching types before giving it to EvidResultAdapter. Each row
 * can open a detail screen, renew or apply for notarization, or delete. The detail and renew
 * screens report back through onActivityResult, which either removes a row or reruns the search.
 * initView must run before any search, because search uses both evidItem and adapter.
 */
package com.telrevex.cloud.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidManageResIdItem;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EvidActions;
import com.telrevex.cloud.ui.evid.detail.EvidDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;

import common.util.FileUtil;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EvidSearchActivity extends BaseActivity {

    /**
     * Request code passed to EvidDetailActivity.startWithDuration from onItemClick; an OK result
     * for it removes the row named by the returned "position" extra.
     */
    private static final int REQUEST_CODE_DETAIL = 4;

    @BindView(R.id.tv_search_tips)
    TextView tvSearchTips;
    @BindView(R.id.recycler_view_search)
    RecyclerView recyclerView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.layout_search)
    View layoutSearch;

    /**
     * Created in initView; every search empties it and then replaces its list with the filtered
     * result.
     */
    private EvidResultAdapter adapter;

    /**
     * Gives the type used to query and filter, plus the icon shown on every row; search and
     * onBindItem both read it, so the intent must carry this extra.
     */
    private EvidManageResIdItem evidItem;

    /**
     * The generated binding routes all three image views here; both clear and search read the
     * current text of etSearch.
     */
    @OnClick({R.id.iv_back, R.id.iv_clear_search, R.id.iv_search})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_clear_search:
                etSearch.setText("");
                clearResults();
                break;
            case R.id.iv_search:
                search(etSearch.getText().toString());
                break;
        }
    }

    /**
     * Empties the backing list in place and calls adapter.notifyDataSetChanged() so the recycler
     * view drops the old rows.
     */
    private void clearResults() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_search_activity;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard opened by the search field before the activity closes, so it
        // does not stay on screen over the previous activity.
        FileUtil.hideKeyboard(this);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here, so data is read only for OK results.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_CODE_DETAIL:
                // Without the extra, the default 0 removes the first row.
                int position = data.getIntExtra("position", 0);
                adapter.removeItem(position);
                break;
            // 126 is the request code given to EvidActions.renewEvid in the adapter. When that
            // flow returns OK, the search reruns with the current text.
            case 126:
                search(etSearch.getText().toString());
                break;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The extra key is the simple class name "EvidManageResIdItem".
        evidItem = (EvidManageResIdItem) getIntent().getSerializableExtra(EvidManageResIdItem.class.getSimpleName());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The assignment inside the call sets the field before setData uses it on the next line.
        recyclerView.setAdapter(adapter = new EvidResultAdapter());
        // Starts with an empty list, so getData().clear() in clearResults and search has a list to
        // clear before the first response.
        adapter.setData(new ArrayList<>());
        initViews();
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 搜索栏顶部留出工具栏高出标题栏的部分
            // Example: with a toolbar height of 80 px and an action bar height of 56 px, the
            // search layout gets 24 px of top padding.
            int dp = getResources().getDimensionPixelOffset(R.dimen.toolbar_height)
                    - getResources().getDimensionPixelOffset(R.dimen.actionBar_height);
            layoutSearch.setPadding(0, dp, 0, 0);
        }

        // Keyboard actions go to onEditorAction below.
        etSearch.setOnEditorActionListener(this::onEditorAction);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field by typing or by the clear button empties the list as well;
                // typing alone never starts a search.
                if(s.toString().length() == 0)
                    clearResults();
            }
        });
    }

    /**
     * Searches only for action id 3 and returns false in every case, so the action is not marked
     * as consumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == 3) {
            String key = etSearch.getText().toString();
            search(key);
        }
        return false;
    }

    private void search(String key) {
        // An empty key shows a prompt and leaves the current rows and tip unchanged.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.show("请输入");
            return;
        }

        // Old rows are removed before the request, so stale results are not shown while it runs,
        // and nothing is shown if it fails.
        adapter.getData().clear();
        adapter.notifyDataSetChanged();

        tvSearchTips.setVisibility(View.VISIBLE);
        tvSearchTips.setText("正在搜索...");
        ApiClient.create(ApiService.class)
                .searchEvid(key, evidItem.evidType)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {

                    @Override
                    public void onError(int code, String msg) {
                        // Runs ApiObserver's own error handling first, then replaces the progress
                        // tip with a failure message.
                        super.onError(code, msg);
                        tvSearchTips.setText("搜索失败！");
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {

                        // Every item receives this "delEvid" value through initSomething,
                        // including items that the filter then drops.
                        String delEvid = ApiObserver.getString(jsonObject, "delEvid");

                        Gson gson = new Gson();
                        // TypeToken keeps the generic element type, so Gson builds EvidBean
                        // objects from the "list" array.
                        List<EvidBean> list = gson.fromJson(jsonObject.get("list"),
                                new TypeToken<ArrayList<EvidBean>>() {
                                }.getType());

                        // Walks backwards so that list.remove(i) shifts only indexes already
                        // visited; for a 3-item list, removing index 2 leaves indexes 1 and 0
                        // valid.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            int type = list.get(i).evidType;

                            list.get(i).initSomething(delEvid);

                            boolean isRightType = false;
                            // A screen of type 89 keeps items of type 89 or 1; any other screen
                            // keeps exact matches only. For example, on a type 4 screen an item of
                            // type 1 is dropped.
                            if(evidItem.evidType == 89)
                                isRightType = type == 89 || type == 1;
                            else
                                isRightType = type == evidItem.evidType;
                            if(!isRightType)
                                list.remove(i);
                        }

                        // When nothing survives the filter, the tip stays visible with a
                        // no-results message; otherwise it is hidden.
                        if (list.size() == 0) {
                            tvSearchTips.setText("没有搜索到证据！");
                        } else {
                            tvSearchTips.setVisibility(View.GONE);
                        }

                        adapter.setData(list);
                    }
                });
    }

    /**
     * Builds rows from take_photo_item and handles both row buttons through its own onClick. It
     * finds each item from the position stored in the button's tag, and uses the activity's
     * evidItem for the icon and label rule.
     */
    class EvidResultAdapter extends BaseRecyclerAdapter<EvidBean> implements View.OnClickListener {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // The root of take_photo_item must be a SwipeItemLayout for the cast below; here the
            // not-saved label and the selection image are hidden and swiping is turned off.
            View view = getLayoutInflater().inflate(R.layout.take_photo_item, parent, false);

            view.findViewById(R.id.text_view_not_save_evid).setVisibility(View.GONE);
            view.findViewById(R.id.imageview_select_img).setVisibility(View.GONE);

            ((SwipeItemLayout) view).setCanSwipe(false);

            return view;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean item, int position) {
            ImageView imageView = holder.getImageView(R.id.iv_evid_img);
            TextView tvName = holder.getTextView(R.id.tv_evid_name);
            TextView tvDate = holder.getTextView(R.id.tv_date_time);
            TextView tvApplyNotary = holder.getTextView(R.id.tv_operation);
            View tvDelete = holder.getView(R.id.tv_delete);

            tvApplyNotary.setText(getString(R.string.apply_notary));
            tvApplyNotary.setOnClickListener(this);
            // The bind-time position is stored in the tag so the shared onClick can look up the
            // item.
            tvApplyNotary.setTag(position);

            // tvDelete is tagged and wired the same way as the operation button.
            tvDelete.setTag(position);
            tvDelete.setOnClickListener(this); // this实现View.OnClickListener接口

            imageView.setImageResource(evidItem.icon);
            // Type 4 rows show calledNumber; all other types show getName().
            tvName.setText(evidItem.evidType == 4 ? item.calledNumber : item.getName());
            tvDate.setText(item.getTime());
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer position set in onBindItem.
            int pos = (Integer) v.getTag();
            EvidBean ev = getItem(pos);
            switch (v.getId()) {
                case R.id.tv_operation:
                    // Evidence whose storage has ended is renewed first; other evidence applies
                    // for notarization.
                    if(ev.isStorageEnd()) {
                        EvidActions.renewEvid(getActivity(), ev.detailUrl, ev.downloadUrl, ev.duration, 126);
                    } else {
                        EvidActions.applyNotary(getActivity(), ev.evidId);
                    }
                    break;
                case R.id.tv_delete:
                    // Without delete permission, the dialog only offers an acknowledgement button;
                    // otherwise confirming calls onDeleteConfirmed with this item and its
                    // position.
                    MessageDialog dlg = new MessageDialog().setTitle("提示");
                    if(!ev.canDeleteEvid())
                        dlg.setMessage(getString(R.string.delete_no_auth)).setPositiveButton("我知道了", null);
                    else
                        dlg.setMessage(getString(R.string.delete_tips))
                                .setPositiveButton(null, (d, w) -> onDeleteConfirmed(ev, pos, d, w))
                                .setNegativeButton(null, null);
                    dlg.show(getActivity());
                    break;
            }
        }

        /**
         * The dialog arguments are unused; the row is removed only when EvidActions.deleteEvid
         * runs the callback it is given.
         */
        private void onDeleteConfirmed(EvidBean ev, int pos, DialogInterface d, int w){
            EvidActions.deleteEvid(getActivity(), ev.deleteUrl, () -> deleteItem(pos));
        }

        private void deleteItem(int pos) {
            removeItem(pos);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the row position to the detail screen so that its OK result can remove this
            // row in onActivityResult.
            super.onItemClick(parent, view, position, id);
            EvidBean ev = getItem(position);
            EvidDetailActivity.startWithDuration(getActivity(), position, ev.detailUrl, ev.downloadUrl, ev.duration, REQUEST_CODE_DETAIL);
        }
    }
}
