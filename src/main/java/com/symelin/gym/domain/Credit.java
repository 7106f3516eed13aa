/*
 * One change to the user's credit points, with its cause and when it happened.
 */
package com.symelin.gym.domain;

/**
 * 信用积分记录
 */
public class Credit {
    //类型(SPORT:运动;REPORT:用户举报;OTHER:其他)
    private String creditType;
    //变化的积分(正数为增加,负数为扣除)
    private int amount;
    //记录时间(yyyy-MM-dd HH:mm:ss)
    private String creditTime;

    public String getCreditType() {
        return creditType;
    }

    /**
     * The delta for this record, not the running total.
     */
    public int getAmount() {
        return amount;
    }

    public String getCreditTime() {
        return creditTime;
    }
}
