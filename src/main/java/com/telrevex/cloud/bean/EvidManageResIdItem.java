/*
 * Pairs an evidence type with three int values (selected button, selected check and icon) and an
 * empty-list tip text.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class EvidManageResIdItem implements Serializable,Unproguard{
    public int btnSelected;
    public int checkSelected;
    public int icon;
    public int evidType;
    public String emptyTips;

    public EvidManageResIdItem(int evidType, int btnSelected, int checkSelected, int icon, String emptyTips) {
        this.evidType = evidType;
        this.btnSelected = btnSelected;
        this.checkSelected = checkSelected;
        this.icon = icon;
        this.emptyTips = emptyTips;
    }
}
