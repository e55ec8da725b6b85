/*
 * Fetches the group list from the server, decodes its groupList array and shows it as a checkable
 * PopupMenu under the anchor; picking a different group calls move. In local mode move writes the
 * group into each evidence row and tells the listener at once; in apply mode it sends all ids in
 * one request and tells the listener only after the server succeeds. The ids to move come from
 * setEvidIds and must be set before a pick.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.GroupBean;
import com.telrevex.cloud.http.ApiClient;
import com.telrevex.cloud.http.ApiObserver;
import com.telrevex.cloud.http.ApiService2;

import java.util.ArrayList;
import java.util.List;

import common.util.FileUtil;
import common.util.ToastUtils;

/**
 * Moves evidence to a group the user picks from a list under the anchor (the current group checked):
 * saved evidence on the server (apply mode), local evidence in the database; then tells the listener.
 */
public class GroupSelectDialog {
    public interface OnGroupSelectListener {
        /** groupType: 0 the default group, 1 a group of the user. */
        void onGroupSelected(int groupType, String groupId, String groupName);
    }

    private final Activity activity;
    private final String groupId;
    private final boolean applyMode;
    private final OnGroupSelectListener listener;
    /**
     * Empty until setEvidIds; in local mode an empty array updates no rows yet still reports the
     * group to the listener.
     */
    private String[] evidIds = new String[0];

    public GroupSelectDialog(Activity activity, String groupId, boolean applyMode, OnGroupSelectListener listener) {
        this.activity = activity;
        this.groupId = groupId;
        this.applyMode = applyMode;
        this.listener = listener;
    }

    public GroupSelectDialog setEvidIds(String[] evidIds) {
        this.evidIds = evidIds;
        return this;
    }

    public void show(View anchor) {
        ApiClient.create(ApiService2.class).getGroupList()
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The groups come from the groupList member of the answer's data, decoded
                        // by Gson into GroupBean objects.
                        List<GroupBean> groups = new Gson().fromJson(data.get("groupList"), new TypeToken<ArrayList<GroupBean>>() {
                        }.getType());
                        showGroups(anchor, groups);
                    }
                });
    }

    private void showGroups(View anchor, List<GroupBean> groups) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        for (int i = 0; i < groups.size(); i++) {
            // Each item's id is its index in groups so the click handler can map it back; only the
            // group matching the current groupId is checked.
            menu.getMenu().add(0, i, i, groups.get(i).getText()).setCheckable(true).setChecked(groups.get(i).getId().equals(groupId));
        }
        menu.setOnMenuItemClickListener(item -> {
            GroupBean group = groups.get(item.getItemId());
            // Picking the group the evidence is already in does nothing, so no request or database
            // write is made for a no-op move.
            if (!group.getId().equals(groupId)) move(group);
            return true;
        });
        menu.show();
    }

    private void move(GroupBean group) {
        // The listener gets 0 for the default group and 1 for any other, as
        // GroupBean.isDefaultGroup decides.
        int type = GroupBean.isDefaultGroup(group.getId()) ? 0 : 1;
        if (!applyMode) {
            ContentValues values = new ContentValues();
            values.put(EvidBean.GROUP_ID, group.getId());
            values.put(EvidBean.GROUP_NAME, group.getText());
            // One update per id, matched by evidence id, writing both the group id and the group's
            // text; moving ids {a, b} runs two updates.
            for (String id : evidIds) App.getDb().update(EvidBean.class, values, EvidBean.EVID_ID + "=?", new String[]{id});
            listener.onGroupSelected(type, group.getId(), group.getText());
            return;
        }
        // All ids go in one request joined by FileUtil.join; the listener is called only from
        // onSuccess, so a failed move leaves it untold.
        ApiClient.create(ApiService2.class).moveGroup(FileUtil.join(evidIds), group.getId())
                .compose(ApiClient.applySchedulers())
                .subscribe(new ApiObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.show("移动成功");
                        listener.onGroupSelected(type, group.getId(), group.getText());
                    }
                });
    }
}
