/*
 * A fitness venue as the server sends it, with its name, address, distance from the position in
 * the request, map coordinates, photos and equipment. It is read-only once parsed; the lists are
 * returned as they are held.
 */
package com.symelin.gym.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 健身场馆。Put into Bundles as "site", so it is Serializable.
 */
public class Site implements Serializable {
    private long id;
    //场馆名称
    private String siteName;
    //地址
    private String location;
    //缩略图地址
    private String thumbnail;
    //温度(℃)
    private String temperature;
    //与请求位置的距离(米)
    private float distance;
    /**
     * Coordinates are kept as text as sent; callers must parse them before building a map point.
     */
    private String latitude;
    private String longitude;
    //场馆图片
    private List<ImageInfo> images;
    //场馆器材
    private List<Equipment> equipments;

    public long getId() {
        return id;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getLocation() {
        return location;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Metres from the position sent in the request, so the same venue can show different values in
     * different responses.
     */
    public float getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public List<Equipment> getEquipments() {
        return equipments;
    }
}
