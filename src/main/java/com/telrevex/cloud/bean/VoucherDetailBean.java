/*
 * Holds a voucher order's mailing address and status, with int flags exposed as booleans.
 * updateAddress copies the address from another instance, setArea fills it from a
 * "province/city/area" string, and getAreas joins it back. Gson fills postId from either JSON key
 * "id" or "postId".
 */
package com.telrevex.cloud.bean;

import com.google.gson.annotations.SerializedName;
import com.zenvatro.table.Unproguard;

import java.io.Serializable;

public class VoucherDetailBean implements Unproguard, Serializable {


    public String addressee;

    public String contact;

    public String province;

    public String city;

    public String area;

    public String detail;

    public String createTime;

    public String orderNum;

    public boolean isOpen;

    public int isAllowVoucher;

    private int isDefault;

    @SerializedName(value = "id", alternate = "postId")
    public String postId;

    public int orderStatus;

    public String isApply;

    public int copies;

    public int isSavedAddr;

    public double unitPrice;

    public String postAddress;

    public String rejectReason;

    public int curCustodianType;

    public boolean isAllowVoucher() {
        return isAllowVoucher == 1;
    }


    /**
     * Copies every address field, nulls included, but keeps the current postId when the source's
     * is null or empty. It marks the address saved in all cases, and newAddress must not be null.
     */
    public void updateAddress(VoucherDetailBean newAddress) {
        addressee = newAddress.addressee;
        contact = newAddress.contact;
        province = newAddress.province;
        city = newAddress.city;
        area = newAddress.area;
        detail = newAddress.detail;
        if (newAddress.postId != null && newAddress.postId.length() > 0) {
            postId = newAddress.postId;
        }
        isSavedAddr = 1;
    }

    public boolean isDefaultAddress() {
        return isDefault == 1;
    }

    public boolean isSavedAddr() {
        return isSavedAddr == 1;
    }

    public void setDefaultAddress(boolean isDefault) {
        this.isDefault = isDefault ? 1 : 0;
    }

    public void setArea(String address) {
        if (address == null) {
            return;
        }
        String areaSplit[] = address.split("/");
        for (int i = 0; i < areaSplit.length; i++) {
            // Cases 0 and 1 have no break, so each index also writes the later fields. "A/B/C"
            // ends as A, B, C, a lone "A" sets all three to A, and "A/B" leaves area B. Pieces
            // after the third are ignored.
            switch (i) {
                case 0:
                    province = areaSplit[i];
                case 1:
                    city = areaSplit[i];
                case 2:
                    area = areaSplit[i];
                    break;
            }
        }
    }

    public String getAreas() {
        // Only province and city are checked; a null area is formatted as the text "null".
        return province != null && city != null ? String.format("%s/%s/%s", province, city, area) : "";
    }


    public static final int ORDER_STATUS_REVIEW = 1;
    public static final int ORDER_STATUS_PASS = 2;
    public static final int ORDER_STATUS_REFUSE = 3;
    public static final int ORDER_STATUS_NORMAL = 0;
}
