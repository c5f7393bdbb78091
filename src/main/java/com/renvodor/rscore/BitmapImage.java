package com.renvodor.rscore;

import android.graphics.Bitmap;

public interface BitmapImage {
    int getWidth(); //< image width in pixels
    int getHeight(); // Image height in pixels
    int getRowBytes(); // Bytes per row;

    int[] getImageData();

    Bitmap getBitmap(); // retrieve bitmap
    Bitmap getUprightBitmap(); // retrieve bitmap rotated to upright if necessary

    /**
     * Rotation of the stored pixels relative to upright; see getUprightBitmap().
     */
    ReadScore.Orientation getOrientation();
}
