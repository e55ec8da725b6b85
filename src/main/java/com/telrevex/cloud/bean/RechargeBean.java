/*
 * Describes one recharge option, with prices and gift amount as strings, plus a local selection
 * flag that starts false.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

public class RechargeBean implements Unproguard {
    public String itemId;
    public String taxPrice;
    public String principalAmount;
    public String rechargeCurrencyName;
    public String giftAmount;
    /*是否赠送*/
    private boolean isGift;

    /**
     * Reports the isGift flag under a different name.
     */
    public boolean isFavorable() {
        return isGift;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /*选中*/
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    private boolean isSelected = false;

}
