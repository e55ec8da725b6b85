/*
 * Holds an evidence group's name, id and item count, parsed from "groupName" and "groupId".
 * Equality uses only the id and the name, so groups that differ only in count compare equal.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

public class GroupBean implements Unproguard {
    public int count;
    @SerializedName("groupName")
    private String text;
    @SerializedName("groupId")
    private String id;

    public GroupBean(String text, int count) {
        this.text = text;
        this.count = count;
    }

    public GroupBean(){}

    public GroupBean(String id, String text, int count) {
        this.id = id;
        this.text = text;
        this.count = count;
    }
    /**
     * Empty or "0", which matches EvidBean's default groupId.
     */
    public static boolean isDefaultGroup(String id){
        return TextUtils.isEmpty(id)||"0".equals(id);
    }
    /**
     * Falls back to the name when no id was set, as with the two-argument constructor.
     */
    public String getId() {
        return id==null?text:id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this==obj){
            return true;
        }
        if (obj==null||!(obj instanceof GroupBean)){
            return false;
        }
        GroupBean another = (GroupBean) obj;
        return TextUtils.equals(id,another.id)&&TextUtils.equals(text,another.text);
    }

    @Override
    public int hashCode() {
        // For example, a null id and a null name give 31*31 = 961; count is left out, matching
        // equals.
        int hash=31+(id==null?0:id.hashCode());
        hash=31*hash+(text==null?0:text.hashCode());
        return hash;
    }

    public String getText() {
        return text;
    }
}
