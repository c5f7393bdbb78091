/*
 * Page image contract exposing raw pixels, dimensions, row stride, orientation, and the bitmap
 * both as stored and upright.
 */
package uk.co.braredor.rscore;

import android.graphics.Bitmap;

public interface BitmapImage{
    public int[] getImageData();
    public int getWidth();
    public int getHeight();
    public int getRowBytes();
    public ReadScore.Orientation getOrientation();
	Bitmap getUprightBitmap();
	Bitmap getBitmap();

}
