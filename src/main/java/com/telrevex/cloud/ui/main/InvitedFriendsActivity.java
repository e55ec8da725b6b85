/*
 * Lists the account names of invited friends in a recycler view. Both the title and the request
 * come from the intent extras. The server's JSON field "friends" is parsed into Friends items and
 * handed to the adapter once the request succeeds.
 */
package com.telrevex.cloud.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.Friends;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService3;
import com.telrevex.cloud.ui.BaseActivity;
import com.zenvatro.widget.BaseRecyclerAdapter;
import com.zenvatro.widget.RecyclerHolder;

import java.util.List;

/**
 * 邀请的好友: the accounts the user invited, or those of the sub-account in the extras "userId" / "userName".
 */
public class InvitedFriendsActivity extends BaseActivity {

    /**
     * The adapter is created with the activity, so it already exists when initView attaches it.
     * Each row uses the org_jifen_item layout and shows only userAccount.
     */
    private final BaseRecyclerAdapter<Friends> adapter = new BaseRecyclerAdapter<Friends>() {
        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.org_jifen_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, Friends item, int position) {
            holder.getTextView(R.id.name).setText(item.userAccount);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_recyclerview_activity;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String userName = getIntent().getStringExtra("userName");
        // With no userName the title is the plain text; otherwise the name is put in front, so a
        // userName of "abc" gives "abc邀请的好友".
        getTitleBar().setTitle(TextUtils.isEmpty(userName) ? "邀请的好友" : userName + "邀请的好友");
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ApiClient.create(ApiService3.class)
                .getInvitedFriends(getIntent().getStringExtra("userId"))
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        // The TypeToken keeps the List<Friends> element type for Gson. If the
                        // response has no "friends" field, Gson gets null, returns null, and that
                        // null goes to setData.
                        List<Friends> friends = new Gson().fromJson(json.get("friends"), new TypeToken<List<Friends>>() {
                        }.getType());
                        adapter.setData(friends);
                    }
                });
    }
}
