/*
 * Pairs one recognized text string with its confidence value.
 */
package com.renvodor.rscore.ocr;

public class OCRCandidate {
  final String str;
  final float confidence;

  public OCRCandidate(String text, float confidence) {
    this.str = text;
    this.confidence = confidence;
  }
}
