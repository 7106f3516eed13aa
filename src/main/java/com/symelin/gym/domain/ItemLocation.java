/*
 * An immutable zero-based grid position; both values are fixed at construction.
 */
package com.symelin.gym.domain;

/**
 * 图片上传栏中一个格子的位置(行、列,从0开始)
 */
public class ItemLocation {
    private int row;
    private int col;

    public ItemLocation(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
