/*
 * Holds one renewal option's price, unit and year count and turns them into display strings on
 * first request, caching each one. getUnitPrices calls getPrices, so the price string is parsed
 * once, and later edits to price or unit are not reflected. initSomeThing picks a unit label from
 * the evidence type.
 */
package com.telrevex.cloud.bean;

import com.telrevex.cloud.AppConstants;
import com.zenvatro.table.Unproguard;

import common.util.FileUtil;

import java.util.Locale;

public class LengthenYearBean implements Unproguard {

    public String price;
    private Double prices;
    private String unit;
    private String unitPrices;
    public int year;
    private String years;

    private String unitNum = "";//续期单位

    /**
     * A null in the boxed field means the price has not been parsed yet; after that, the stored
     * value is returned.
     */
    public double getPrices() {
        if (prices == null) {
            prices = FileUtil.parseDouble(price);
        }
        return prices;
    }

    public String getUnitPrices() {
        if (unitPrices == null) {
            // %.0f rounds to a whole number, so a price of "12.6" shows as 13.
            unitPrices = String.format(Locale.CHINESE, "(%.0f %s)", getPrices(), unit);
        }
        return unitPrices;
    }

    public String getYears() {
        if (years == null) {
            years = String.format("%s 年", year);
        }

        return years;
    }

    public void initSomeThing(@AppConstants.EvidType int evidType) {
        switch (evidType) {
            case 1:
            case 5:
            case 89:
                unitNum = "张";
                break;
            case 4:
            case 6:
            case 8:
            case 14:
                unitNum = "分钟";
                break;
            default:
                // 其他类型保持原单位
                break;
        }
    }


}
