package com.symelin.gym.domain;

/**
 * 系统配置项。key is one of TELEPHONE, APP_DESC, ADDRESS, WEBSITE, DEPOSIT, CONSUME; value is
 * always text (numbers too, e.g. "99").
 */
public class Config {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
