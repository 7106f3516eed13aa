package com.symelin.gym.domain;

import android.graphics.Rect;

import java.io.Serializable;

/**
 * 图片地址,以及缩略图在屏幕上的位置(用于放大动画)。
 */
public class ImageInfo implements Serializable {
    //图片地址(服务器返回的为相对地址)
    private String url;
    // Rect is not Serializable and is not part of the JSON, so it is transient.
    private transient Rect rect;

    public ImageInfo(String url, Rect rect) {
        this.url = url;
        this.rect = rect;
    }

    public String getUrl() {
        return url;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
