/*
 * Holds the side menu's data as the arrays and Bundle it is given. Entry i of icons matches entry
 * i of itemName, and extra data for row i is keyed by that row number.
 */
package com.symelin.gym.domain;

import android.os.Bundle;

/**
 * 侧滑菜单的数据:图标、名称,以及每行的附加信息(以行号为key)
 */
public class MenuBean {
    private int[] icons;
    private String[] itemName;
    private Bundle extraInfo;

    public MenuBean(int[] icons, String[] itemName, Bundle extraInfo) {
        this.icons = icons;
        this.itemName = itemName;
        this.extraInfo = extraInfo;
    }

    public int[] getIcons() {
        return icons;
    }

    public String[] getItemName() {
        return itemName;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
