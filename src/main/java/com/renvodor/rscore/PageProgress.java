package com.renvodor.rscore;

/**
 * The pageId lets one callback serve every page of a process run.
 */
public interface PageProgress {
	/**
	 * Get progress of conversion of page (for display).
	 *
	 * @param pageId the page id
     * @param progress 0 to 1.0
     * @return true to continue, false to abort as soon as possible
     */
    boolean progress(String pageId, float progress);
}
