/*
 * Lists the user's delivery addresses in a RecyclerView with swipeable rows, plus one extra last
 * row for adding an address. The adapter's data holds the address beans followed by one empty
 * string, and every position check treats the last item as that add row. Loading, deleting and
 * setting the default address each call the API and change the adapter only on success. Edits and
 * additions go to NewAddressActivity, and the list reloads when that activity returns RESULT_OK.
 * When the "choiceItem" extra is true, tapping an address returns it to the caller instead of
 * making it the default.
 */
package com.telrevex.cloud.ui.center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.MessageDialog;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import common.util.ActivityUtils;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;
import com.zenvatro.widget.SwipeItemLayout;

import common.util.FileUtil;
import common.util.ToastUtils;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

/**
 * 我的地址界面
 */
public class AddressManageActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;


    /**
     * Its data mixes VoucherDetailBean entries with a trailing empty-string placeholder for the
     * add row.
     */
    AddressAdapter adapter;

    private static final int REQUEST_EDIT_ADDRESS = 1;

    /**
     * Read from the "choiceItem" extra in initView; it is false when the extra is missing.
     */
    boolean choiceMode;

    /**
     * Every touch is offered to SwipeItemLayout before normal dispatch, so swipe gestures on rows
     * are tracked across the whole screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //交给 SwipeItemLayout 处理触摸事件
        SwipeItemLayout.handleTouchEvent(recyclerView, ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adding and editing share this request code, so a successful result from either one
        // reloads the whole list from the server; a cancelled result leaves the list unchanged.
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                loadAddresses();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_manage_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new AddressAdapter();

        recyclerView.setAdapter(adapter);
        // Starts the list with only the placeholder, so the add row is visible before the network
        // reply arrives.
        adapter.setData("");
        choiceMode = getIntent().getBooleanExtra("choiceItem", false);
        loadAddresses();
    }


    private class AddressAdapter extends BaseRecyclerAdapter<Object> implements View.OnClickListener {

        @Override
        public void onBindItem(RecyclerHolder holder, Object item, int position) {
            // The add row is a plain TextView with none of these child views, so binding stops
            // here for it.
            if (getItemViewType(position) == 1) return;
            TextView title = holder.getTextView(R.id.title);
            TextView tvAddress = holder.getTextView(R.id.tvAddress);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            View editView = holder.getView(R.id.edit_address);
            editView.setOnClickListener(this);
            // The position is stored as a tag so onClick can find the bean. It is set again on
            // every bind because holders are reused for other positions.
            editView.setTag(position);

            View delete = holder.getView(R.id.delete);
            delete.setOnClickListener(this);
            delete.setTag(position);

            VoucherDetailBean bean = (VoucherDetailBean) item;
            // For example, addressee "Li" with contact "123" shows as "Li(123)". The address line
            // joins province, city, area and detail with no separators.
            title.setText(bean.addressee + "(" + bean.contact + ")");
            tvAddress.setText(String.format("%s%s%s%s", bean.province, bean.city, bean.area, bean.detail));
            checkBox.setChecked(bean.isDefaultAddress());
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int type) {
            if (1 == type) {
                return createAddButton(parent.getContext());
            } else {
                return getLayoutInflater().inflate(R.layout.address_manage_item, parent, false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With three addresses the count is four, so position 3 is type 1 (the add row) and
            // positions 0 to 2 are type 0. With no addresses, only position 0 exists and it is the
            // add row.
            if (position == (getItemCount() - 1)) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onClick(View view) {
            // The cast relies on onBindItem having set an Integer tag on both the edit view and
            // the delete view.
            final int pos = (int) view.getTag();
            switch (view.getId()) {
                case R.id.delete:
                    // Deletion runs only from the dialog's positive button; dismissing the dialog
                    // sends no request.
                    new MessageDialog()
                            .setTitle("温馨提示")
                            .setMessage("确定删除该收件地址吗？")
                            .setPositiveButton(null, (dialog, which) -> confirmDelete(pos, dialog, which))
                            .show(getActivity());

                    break;
                case R.id.edit_address:
                    // Passes the row position and the bean to NewAddressActivity; any change it
                    // makes reaches this list through the reload in onActivityResult.
                    Intent intent = new Intent(getActivity(), NewAddressActivity.class);
                    intent.putExtra("pos", pos);
                    intent.putExtra("bean", (VoucherDetailBean) getItem(pos));
                    startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
                    break;
            }
        }

        private void confirmDelete(int pos, DialogInterface dialog, int which) {
            deleteAddress(pos);
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // The add row starts NewAddressActivity with no extras, which means a new address.
            if (getItemViewType(pos) == 1) {
                ActivityUtils.startForResult(getActivity(), NewAddressActivity.class, REQUEST_EDIT_ADDRESS);
            } else {
                if (choiceMode) {
                    // In choice mode the picked bean goes back under the "AddressBean" extra and
                    // this screen closes; the default address is not changed.
                    Intent intent = new Intent();
                    intent.putExtra("AddressBean", (VoucherDetailBean) getItem(pos));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setDefaultAddress(pos);
                }
            }
        }

        private View createAddButton(Context context) {
            // Converts 16 dp to pixels for the current screen. The value is used both for the
            // padding and for the gap between the icon and the text.
            final int dp16 = FileUtil.dp2px(context, 16);
            TextView textView = new TextView(context);
            textView.setText("新增地址");
            textView.setBackgroundResource(R.drawable.bg_white_press_selector);
            textView.setCompoundDrawablePadding(dp16);
            textView.setPadding(dp16, dp16, dp16, dp16);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_add, 0, 0, 0);
            // The view is built in code, so RecyclerView layout params are set here; full width
            // makes it fill the row like the inflated items.
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return textView;
        }
    }


    /**
     * 删除收件地址
     */
    private void deleteAddress(final int pos) {
        // The position is captured when the dialog is confirmed. The row at that same position is
        // removed only after the server reports success.
        final String postId = ((VoucherDetailBean) adapter.getItem(pos)).postId;
        ApiClient.create(ApiService.class)
                .removeAddress(postId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        ToastUtils.show("成功删除地址");
                        adapter.removeItem(pos);
                        SwipeItemLayout.handleTouchEvent(recyclerView, null);
                    }
                });
    }

    private void loadAddresses() {
        ApiClient.create(ApiService.class)
                .getAddressList()
                .map(ApiObserver.mapper(new Function<JsonObject, List<VoucherDetailBean>>() {
                    @Override
                    public List<VoucherDetailBean> apply(JsonObject response) throws Exception {
                        // Without a "deliveryList" key the mapper returns null, and onSuccess then
                        // leaves the current list as it is.
                        if (response.has("deliveryList")) {
                            JsonElement element = response.get("deliveryList");
                            // The anonymous TypeToken subclass keeps the generic element type that
                            // Java erasure would otherwise drop, so Gson builds VoucherDetailBean
                            // objects.
                            Type type = new TypeToken<List<VoucherDetailBean>>() {
                            }.getType();
                            return new Gson().fromJson(element, type);
                        }
                        return null;
                    }
                }))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<List<VoucherDetailBean>>() {
                    @Override
                    public void onSuccess(List<VoucherDetailBean> result) {
                        if (result == null) return;
                        // Replaces all rows with the fresh list, then appends the placeholder
                        // again so the add row stays last.
                        adapter.setData((Collection) result);
                        adapter.addData("");
                    }
                });
    }


    /**
     * 设置默认收件地址
     */
    private void setDefaultAddress(final int pos) {
        final String postId = ((VoucherDetailBean) adapter.getItem(pos)).postId;
        ApiClient.create(ApiService.class)
                .updateDefaultAddress(postId)
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        ToastUtils.show("成功修改默认地址");
                        // The last item is the placeholder, so it is left out of the loop.
                        // Example: three addresses plus the add row give a count of 4 and a
                        // dataSize of 3. With pos 1, only bean 1 is marked default, and beans 0
                        // and 2 are cleared.
                        int dataSize = adapter.getItemCount() - 1;
                        for (int i = 0; i < dataSize; i++) {
                            VoucherDetailBean bean = (VoucherDetailBean) adapter.getItem(i);
                            bean.setDefaultAddress(i == pos);
                        }
                        // The flags are changed on the beans in place, so a full refresh is needed
                        // to redraw the check boxes.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

}
