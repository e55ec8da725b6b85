/*
 * Represents one account transaction and turns its raw fields into display text for a list row and
 * a detail view. Whether it is a top-up or a consumption is decided only by orderType being
 * TOP_UP, and that choice picks the sign, the labels and which detail lines appear. Every derived
 * string is computed on first use and cached in a field, so it does not change if public fields
 * are edited afterwards.
 */
package com.telrevex.cloud.bean;

import com.zenvatro.table.Unproguard;

import common.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 单条账单信息实体
 */
public class BillBean implements Unproguard {

    //交易类型为充值，若为消费则是事项名称
    public String orderName;

    private int consumeOrderToken;

    //事项数量
    public String itemNumber;

    private int crystalMoney;
    public String moneyPay;
    public String givenVm;

    public String unitName;
    public String orgName;
    private String orderPay;
    //交易类型，充值为 TOP_UP
    public String orderType;

    public String orderSequence;

    private static final String RECHARGE_TYPE = "TOP_UP";

    public String createTimeStr;

    //操作账号
    public String createUser;
    public String orderToken;

    /**
     * 判断是否为充值类订单
     *
     * @return 充值返回true，消费返回false
     */
    public boolean isRechargeType() {
        return RECHARGE_TYPE.equals(orderType);
    }

    /**
     * 订单明细的生成
     */
    public String getBillDetail() {
        return isRechargeType() ? getRecharge() : getConsumption();
    }

    /**
     * Selects the coin label shown in consumption details: a positive consumeOrderToken gives 公证币,
     * otherwise 水晶币.
     */
    public boolean isUseGZB() {
        return consumeOrderToken > 0;
    }

    private String getConsumption() {
        if (consumptionDetail != null) return consumptionDetail;

        // Lines are joined with newlines, with no trailing one. A null field appears as the text
        // null. itemNumber is concatenated directly with unitName, so 2 and a unit name print with
        // no space between them.
        List<DetailLine> list = new ArrayList<>();
        list.add(new DetailLine("交易类型：      ", orderName));
        list.add(new DetailLine("公证机构：      ", orgName));
        list.add(new DetailLine("数量：              ", itemNumber + unitName));
        if (isUseGZB()) {
            list.add(new DetailLine("交易公证币：  ", "-" + getOrderPay()));
        } else {
            list.add(new DetailLine("交易水晶币：  ", "-" + getOrderPay()));
        }
        list.add(new DetailLine("订单编号：      ", orderSequence));
        list.add(new DetailLine("交易时间：      ", getCreateTime()));
        list.add(new DetailLine("操作账号：      ", createUser));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                builder.append("\n");

            builder.append(list.get(i).label);
            builder.append(list.get(i).value);
        }
        return consumptionDetail = builder.toString();
    }

    private String consumptionDetail;

    private String getRecharge() {
        if (rechargeDetail != null) return rechargeDetail;

        List<DetailLine> list = new ArrayList<>();
        list.add(new DetailLine("交易类型：      ", "充值公证币（水晶币）"));
        list.add(new DetailLine("交易公证币：  ", "+" + getOrderPay()));
        list.add(new DetailLine("订单编号：      ", orderSequence));
        list.add(new DetailLine("交易时间：      ", getCreateTime()));
        list.add(new DetailLine("交易金额：      ", moneyPay + "元"));
        list.add(new DetailLine("活动赠送：      ", givenVm + "币"));
        list.add(new DetailLine("操作账号：      ", createUser));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                builder.append("\n");

            builder.append(list.get(i).label);
            builder.append(list.get(i).value);
        }
        return rechargeDetail = builder.toString();
    }

    private String rechargeDetail;

    private String itemType;
    private String itemPay;
    private String itemTime;

    /**
     * 账单列表的 消费/充值 类型
     */
    public String itemOrderType() {
        if (itemType == null) {
            itemType = isRechargeType() ? "充值" : "消费/" + orderName;
        }
        return itemType;
    }

    /**
     * Cached after the first call. A top-up gets a plus sign and a consumption gets a minus sign.
     */
    public String itemPay() {
        return itemPay == null ?
                itemPay = String.format("%s%s", isRechargeType() ? "+" : "-", getOrderPay()) : itemPay;
    }

    public String itemTime() {
        // Keeps only the first ten characters of createTimeStr, so a non-empty value must be at
        // least that long.
        return itemTime == null ? itemTime = (createTimeStr == null || createTimeStr.length() == 0) ? "" : createTimeStr.substring
                (0, 10) : itemTime;
    }

    /**
     * 交易时间
     */
    private String getCreateTime() {
        // The detail view shows the full timestamp with underscores turned into spaces.
        return (createTimeStr == null || createTimeStr.length() == 0) ? "" : createTimeStr.replace("_", " ");
    }

    /**
     * 交易费用
     */
    private String getOrderPay() {
        // The paid amount is derived from orderToken through FileUtil.toNumber and then cached in
        // orderPay, which this class only assigns here.
        return orderPay == null ? orderPay = ("" + FileUtil.toNumber(this.orderToken)) : orderPay;
    }

    private class DetailLine {
        public DetailLine(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String label;
        public String value;
    }
}
