package com.renvodor.rscore;

import android.util.Size;

public interface ProgressNotification {

    void willStartProcessingPage(int pageIndex);

    void hasFinishedProcessingPage(int pageIndex, Size size, Status status);

    /**
     * Get progress of conversion of document (for display).
     * @param progress 0 to 1.0
     * @return true to continue, false to abort as soon as possible
     */
    boolean progress(float progress);

    /**
     * Also reports which page the progress belongs to; the return value means the same.
     */
    boolean progress(float progress, int pageIndex);

}
