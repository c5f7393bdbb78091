/*
 * A lazily created shared OCREngine that never starts recognition. launch_ocr reports false, and
 * getResults returns an empty array.
 */
package com.renvodor.rscore.ocr;

import com.renvodor.rscore.BitmapImage;

public class DisabledOCREngine implements OCREngine {
  private static DisabledOCREngine INSTANCE = null;

  public static DisabledOCREngine getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new DisabledOCREngine();
    }
    return INSTANCE;
  }

  public boolean launch_ocr(BitmapImage bitmap) {
    return false;
  }

  public OCRResult[] getResults() {
    return new OCRResult[0];
  }
}
