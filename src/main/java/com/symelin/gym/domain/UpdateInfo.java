/*
 * Result of a version check: whether a newer release exists, its version and where to download it.
 */
package com.symelin.gym.domain;

/**
 * 版本更新信息
 */
public class UpdateInfo {
    //NONE_UPDATE:已是最新;OPTIONAL_UPDATE:可选更新
    private String updateType;
    //最新版本号
    private String latestVersion;
    //下载地址
    private String downloadUrl;

    public String getUpdateType() {
        return updateType;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
