/*
 * One piece of a push message: either a text block or an image address, chosen by type.
 */
package com.symelin.gym.domain;

/**
 * 推送消息内容的一段
 */
public class MessageDetail {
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
