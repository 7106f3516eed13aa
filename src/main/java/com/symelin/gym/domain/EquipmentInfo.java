/*
 * Serializable holder for an equipment name and a thumbnail string, read and written through plain
 * getters and setters.
 */
package com.symelin.gym.domain;

public class EquipmentInfo implements java.io.Serializable {
    private String equipmentName;
    private String thumbnail;

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
