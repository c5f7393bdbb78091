/*
 * Supplies page images one at a time to the static native process.
 */
package com.renvodor.rscore;

public interface ImageGetter {
    BitmapImage getNextPageImage();
}
