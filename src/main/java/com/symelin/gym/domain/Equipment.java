package com.symelin.gym.domain;

import java.io.Serializable;

/**
 * 场馆里的一种器材及其台数。Travels inside Site, so it is Serializable.
 */
public class Equipment implements Serializable {
    //器材信息
    private EquipmentInfo equipment;
    //台数
    private int number;

    public EquipmentInfo getEquipment() {
        return equipment;
    }

    public int getNumber() {
        return number;
    }
}
