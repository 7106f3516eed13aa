package com.symelin.gym.domain;

import java.io.Serializable;

/**
 * 教程内容的一段。Travels inside Fitness, so it is Serializable.
 */
public class FitnessDetail implements Serializable {
    //类型(TXT:文字;IMAGE:图片)
    private String type;
    //文字内容或图片地址
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
