/*
 * Reports upload progress as bytes written so far, out of the total.
 */
package com.symelin.gym.engine.net;

/**
 * 上传进度回调(在上传线程中回调)
 */
public interface ProgressListener {
    /**
     * hasFinish marks the last call, once hasWrittenLen has reached totalLen.
     */
    void onProgress(long hasWrittenLen, long totalLen, boolean hasFinish);
}
