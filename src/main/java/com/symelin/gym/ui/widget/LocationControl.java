package com.symelin.gym.ui.widget;

import com.symelin.gym.domain.ItemLocation;

/**
 * 抽象层，负责位置变化的接口
 */
public interface LocationControl {

    //通过position创建一个item的位置
    ItemLocation position2Location(int position);

    //创建一个新项目的位置
    ItemLocation createNewItemLocation(PictureItem pictureItem);

    //创建上传按钮所在的位置
    ItemLocation createUploadBtnLocation();

    //重新计算位置
    void reloadPosition(int position /* 被删除或者新增的位置 */);



}
