/*
 * Holds a related person's details and, on demand, splits a slash-separated address into an area
 * and a detail part, caching both after the first split.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;

/**
 * @describe 公证处关系人实体类
 */
public class RelationshipBean implements Serializable, Unproguard {

    public String id;
    public String realName;
    public String relationShip;
    public String card;
    public int isDelete;
    private String address;
    private String area;
    private String detailAddress;
    public int relationIdType;

    // 地址前三段作为地区，其余部分作为详细地址
    private void setAddress() {
        // Without an address both parts stay null, so every getter call tries the split again.
        if (address == null) return;
        String[] add = address.split("/");
        int len = add.length < 3 ? add.length : 3;
        StringBuilder tempAddress = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                tempAddress.append(add[i]);
            } else {
                tempAddress.append("/").append(add[i]);
            }
        }
        area = tempAddress.toString();
        // For "A/B/C/D/E" the area is "A/B/C"; removing it leaves "/D/E", and dropping the leading
        // slash gives "D/E". With only "A/B", the detail is empty.
        detailAddress = this.address.replace(area, "");
        if (detailAddress.startsWith("/"))
            detailAddress = detailAddress.replaceFirst("/", "");

    }

    public String getArea() {
        if (area == null) setAddress();
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        if (detailAddress == null) setAddress();
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public boolean isDelete() {
        // Any nonzero value counts as deleted.
        return isDelete != 0;
    }
}
