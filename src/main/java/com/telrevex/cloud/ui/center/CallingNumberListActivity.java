/*
 * Loads the account's bound calling numbers from the server and keeps the chosen one in the
 * file_user preferences under callingNumber, where the static accessors read it back for other
 * screens. The list is fetched when the screen opens. It is fetched again when the bind screen
 * returns RESULT_OK. Each row compares its number with the stored one to decide whether to show
 * the marker.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallingNumber;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import common.util.ActivityUtils;
import common.util.PrefUtils;

/**
 * 语音号码绑定: the calling numbers bound to the account. Tapping one makes it the calling number that
 * voice evidence calls from, and returns RESULT_OK; the button binds another number.
 */
public class CallingNumberListActivity extends BaseActivity {
    /**
     * Request code for the bind screen; onActivityResult reloads only for this code together with
     * RESULT_OK, so a cancelled bind leaves the list as it was.
     */
    private static final int REQUEST_BIND = 1;

    private BaseRecyclerAdapter<CallingNumber.Phone> adapter;

    /** The calling number picked last, "" when none. */
    public static String getCallingNumber() {
        return PrefUtils.getString("file_user", "callingNumber");
    }

    /**
     * Returns the same stored value as getCallingNumber; no separate main number is kept anywhere
     * in this class.
     */
    public static String getMainCallingNumber() {
        return getCallingNumber();
    }

    /** A number just bound becomes the calling number. */
    public static void onNumberBound(String phone) {
        PrefUtils.putString("file_user", "callingNumber", phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.calling_number_list_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adapter = new BaseRecyclerAdapter<CallingNumber.Phone>() {
            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, CallingNumber.Phone item, int position) {
                // The preference is read on every bind, so the marker follows whatever number is
                // stored when a row is drawn; a row with no match shows just its number.
                boolean calling = item.phone.equals(getCallingNumber());
                holder.getTextView(R.id.tv_content).setText(calling ? item.phone + "（主叫号码）" : item.phone);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The number is saved before finishing, so a caller that sees RESULT_OK already
                // finds the new value through getCallingNumber.
                onNumberBound(getItem(position).phone);
                setResult(RESULT_OK);
                finish();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_bind).setOnClickListener(v -> ActivityUtils.startForResult(this, CallingNumberBoundActivity.class, REQUEST_BIND));
        loadNumbers();
    }

    private void loadNumbers() {
        // The loading dialog is hidden again in onFinish; setData runs only in onSuccess, so when
        // a request brings no data the rows already shown stay in place.
        showLoading(getString(R.string.loading));
        ApiClient.create(ApiService.class).getCallingNumbers().compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<CallingNumber>() {
                    @Override
                    public void onSuccess(CallingNumber numbers) {
                        adapter.setData(numbers.data);
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND && resultCode == RESULT_OK) {
            // A number bound on the other screen only shows up after this fresh fetch from the
            // server.
            loadNumbers();
        }
    }
}
