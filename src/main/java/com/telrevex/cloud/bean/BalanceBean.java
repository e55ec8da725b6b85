/*
 * Holds a notary account's balance settings and per-item prices parsed from string and list
 * fields. getPriceMap lazily builds and caches a map from itemCode to price using
 * chargeServerList. updatePrice then overwrites one or two entries of that same map from unitPrice
 * and unitPriceHigh according to the charge type, so readers of the map see the merged result.
 * BlockInfoVO carries the block pricing and two on/off flags, each true only for the string 1.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.telrevex.cloud.AppConstants;
import com.zenvatro.table.Unproguard;
import com.zenvatro.util.NumberUtil;

import common.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description: 公证账户
 */
public class BalanceBean implements Unproguard, Serializable {
    private String payType;

    private HashMap<String, Integer> map;

    public int token;

    public int total;

    public String unitPrice;
    public String unitPriceHigh;

    public int present;

    private String notBalance;

    /**
     * 余额低值
     */
    private String lowBalance;

    public int getLowBalance() {
        return FileUtil.parseInt(lowBalance);
    }

    public int getNotBalance() {
        return FileUtil.parseInt(notBalance);
    }

    public int getPayType() {
        return FileUtil.parseInt(payType);
    }

    /**
     * The map is built once, so later changes to chargeServerList are not reflected. updatePrice
     * writes into this same cached instance.
     */
    public HashMap<String, Integer> getPriceMap() {
        if (map != null) return map;

        map = new HashMap<>();
        if (chargeServerList != null) {
            for (Item item : chargeServerList) {
                map.put(item.itemCode, item.unitPrice);
            }
        }

        return map;
    }

    /**
     * 判断是否线下支付
     *
     * @return true为线下支付
     */
    public boolean isPayUnderline() {
        return "1".equals(payType);
    }

    /**
     * Calls getPriceMap first so the list prices exist before overrides are added. Prices are
     * truncated to int, and if both are blank or negative nothing changes. If only one is usable,
     * the other stays -1 and is still stored; for example, type 351 with a blank unitPriceHigh
     * puts -1 under 018. Charge types not listed leave the map untouched.
     */
    public void updatePrice(@AppConstants.ChargeType int chargeType) {
        if (chargeServerList != null) {
            getPriceMap();
        }
        // When chargeServerList is null, the map is created empty here, and getPriceMap later
        // returns it as is without reading the list.
        if (map == null) map = new HashMap<>();

        int price = -1;
        int priceHigh = -1;

        if (!TextUtils.isEmpty(this.unitPrice)) {
            price = (int) NumberUtil.toDouble(this.unitPrice);
        }
        if (!TextUtils.isEmpty(this.unitPriceHigh)) {
            priceHigh = (int) NumberUtil.toDouble(this.unitPriceHigh);
        }
        if (price < 0 && priceHigh < 0) {
            return;
        }
        switch (chargeType) {
            case 300: {
                map.put("001", price);
                break;
            }
            case 310: {
                map.put("002", price);
                break;
            }
            case 322: {
                map.put("003", price);
                break;
            }
            case 330: {
                map.put("005", price);
                break;
            }
            case 350: {
                map.put("015", price);
                break;
            }
            case 351: {
                map.put("016", price);
                map.put("018", priceHigh);
                break;
            }
            case 371: {
                map.put("017", price);
                break;
            }
        }
    }

    public static class Item implements Unproguard, Serializable {
        public String itemCode;

        public int unitPrice;
    }

    //所有事项价格集合
    public ArrayList<Item> chargeServerList;

    /**
     * 区块化配置
     */
    public BlockInfoVO blockInfoVO;

    public static class BlockInfoVO implements Unproguard, Serializable {
        /**
         * 区块化付费价格
         */
        public String blockPrice;

        public String blockAfterPrice;

        /**
         * 默认区块化开关
         */
        public String defaultOpenBlock;

        /**
         * Prices are parsed as doubles and truncated toward zero, so 9.9 becomes 9.
         */
        public int getAfterPrice() {
            return (int) NumberUtil.toDouble(blockAfterPrice);
        }

        public int getPrice() {
            return (int) NumberUtil.toDouble(blockPrice);
        }

        public boolean isDefaultOpenBlock() {
            return "1".equals(defaultOpenBlock);
        }

        /**
         * 公证机构开关
         */
        public String orgOpenBlock;

        public boolean isOrgOpenBlock() {
            return "1".equals(orgOpenBlock);
        }
    }

    public String consumerDesc;
}
