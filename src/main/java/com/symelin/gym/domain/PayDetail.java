/*
 * One account bill line, with a signed yuan amount, its kind and time. site is the venue for
 * consume entries.
 */
package com.symelin.gym.domain;

/**
 * 账单明细 (not the activity aty.PayDetail)
 */
public class PayDetail {
    //金额(元,正数为收入,负数为支出)
    private float amount;
    //类型(CHARGE:充值;DEPOSIT:押金;REFUND:押金退款;CONSUME:消费)
    private String billType;
    //时间
    private String billTime;
    //消费的场馆
    private Site site;

    /**
     * The sign gives the direction: -20.0 is money paid out, 100.0 is money paid in.
     */
    public float getAmount() {
        return amount;
    }

    public String getBillType() {
        return billType;
    }

    public String getBillTime() {
        return billTime;
    }

    public Site getSite() {
        return site;
    }
}
