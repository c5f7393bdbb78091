/*
 * Gives process the image for each uncached page key, inside its task.
 */
package com.renvodor.rscore;

public interface PageImageGetter {
	int hashForPage(String uid);
	BitmapImage imageForPage(String pageId);
}
