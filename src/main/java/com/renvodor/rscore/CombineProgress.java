package com.renvodor.rscore;

/**
 * Passed to combinePages and may be called repeatedly as the merge advances.
 */
public interface CombineProgress {
    /**
     * Get progress for combining page results
     *
     * @param progress 0 to 1.0
     * @return true to continue, false to abort as soon as possible
     */
    boolean progress(float progress);
}
