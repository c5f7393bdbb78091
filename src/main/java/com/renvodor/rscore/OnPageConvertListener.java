/*
 * Called by ReadScore.process after each page converts and is stored.
 */
package com.renvodor.rscore;

public interface OnPageConvertListener {
    void onPageConverted(Page page);
}
