/*
 * launch_ocr starts recognition on an image, and getResults reports what was found.
 */
package com.renvodor.rscore.ocr;

import com.renvodor.rscore.BitmapImage;

public interface OCREngine {
  boolean launch_ocr(BitmapImage image);
  OCRResult[] getResults();
}
