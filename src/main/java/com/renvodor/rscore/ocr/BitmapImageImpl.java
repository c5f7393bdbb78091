/*
 * Wraps an ARGB_8888 Android Bitmap filled from packed int pixels and serves it as a BitmapImage.
 * The orientation is always ROT0, so getUprightBitmap and getBitmap hand back the same object.
 */
package com.renvodor.rscore.ocr;

import android.graphics.Bitmap;

import com.renvodor.rscore.BitmapImage;
import com.renvodor.rscore.ReadScore;

public class BitmapImageImpl implements BitmapImage {
  private Bitmap bitmap;

  public BitmapImageImpl(int[] imageData, int width, int height, int rowBytes) {
    this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // rowBytes / 4 is the row stride in pixels, because each ARGB_8888 pixel takes four bytes. For
    // example, 4000 row bytes give a stride of 1000.
    this.bitmap.setPixels(imageData, 0, rowBytes / 4, 0, 0, width, height);
  }

  public Bitmap getUprightBitmap() {
    return this.bitmap;
  }

  public Bitmap getBitmap() {
    return this.bitmap;
  }

  public int getWidth() {
    return this.bitmap.getWidth();
  }

  public int getHeight() {
    return this.bitmap.getHeight();
  }

  public int getRowBytes() {
    return this.bitmap.getRowBytes();
  }

  public int[] getImageData() {
    int[] pixels = new int[this.bitmap.getHeight() * this.bitmap.getRowBytes()];
    this.bitmap.getPixels(pixels, 0, this.bitmap.getRowBytes() / 4, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    return pixels;
  }

  public ReadScore.Orientation getOrientation() {
    return ReadScore.Orientation.ROT0;
  }
}
