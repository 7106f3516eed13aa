package com.symelin.gym.domain;

import java.io.Serializable;

/**
 * 用户账户(余额、押金、信用积分)。Travels inside User, so it is Serializable.
 */
public class Account implements Serializable {
    //余额(元)
    private float balance;
    //押金(元)
    private float deposit;
    //信用积分
    private int creditPoint;

    public float getBalance() {
        return balance;
    }

    public float getDeposit() {
        return deposit;
    }

    public int getCreditPoint() {
        return creditPoint;
    }
}
