/*
 * Runs text recognition on a BitmapImage and turns the output into OCRResult arrays. launch_ocr
 * maps the image orientation to 0, 90, 180 or 270 degrees, passes the bitmap to the recognizer and
 * keeps the returned i_2 in task. getResults later reads that task's value through q0_2.a and
 * walks its blocks, lines and line elements. Each result is one line with its box, one candidate
 * and its words. Before any launch there is no task, and the result array is empty.
 */
package com.renvodor.rscore.ocr;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvodor.rscore.BitmapImage;
import com.renvodor.rscore.ReadScore;

import f6.n9_2;

import g6.q0_2;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ka.b_2;
import ka.d_2;
import ka.e_2;
import ka.f_2;

import n6.i_2;

public class OCREngineImpl implements OCREngine {
  /**
   * launch_ocr casts this to ja.a_2, so any recognizer passed in must be of that type.
   */
  private final f_2 recognizer;
  /**
   * Stays null until launch_ocr succeeds, and is replaced by each later successful launch.
   */
  private i_2 task;

  public OCREngineImpl() {
    this.task = null;
    this.recognizer = n9_2.a(na.a_2.c);
  }

  public OCREngineImpl(f_2 recognizer) {
    this.task = null;
    this.recognizer = recognizer;
  }

  @Override
  public OCRResult[] getResults() {
    if (this.task == null) {
      return new OCRResult[0];
    } else {
      ArrayList<OCRResult> OCRResults = new ArrayList<>();

      try {
        // A failure or interruption while reading the task's value is rethrown as an unchecked
        // RuntimeException.
        e_2 page = (e_2) q0_2.a(this.task);
        Iterator blockIterator = DesugarCollections.unmodifiableList(page.a).iterator();

        while (blockIterator.hasNext()) {
          d_2 textBlock = (d_2) blockIterator.next();
          List<b_2> lines;
          // Only the read of the block's line list is done under the block's monitor. The list is
          // iterated after the lock is released.
          synchronized (textBlock) {
            lines = textBlock.d;
          }
          Iterator lineIterator = lines.iterator();

          while (lineIterator.hasNext()) {
            b_2 line = (b_2) lineIterator.next();
            String lineText = line.g();
            Rect boundingBox = (Rect) line.b;
            // Each line gets a single candidate with a fixed confidence of 1.0, whatever the
            // recognizer produced.
            OCRCandidate candidate = new OCRCandidate(lineText, 1.0F);
            ArrayList<Word> words = new ArrayList<>();
            Iterator elementIterator = line.h().iterator();

            while (elementIterator.hasNext()) {
              ga.f_2 elem = (ka.a_2) elementIterator.next();
              String elemText = elem.g();
              Rect elemBb = (Rect) elem.b;
              words.add(new Word(elemBb, elemText));
            }

            Word[] wordsArray = new Word[words.size()];
            // A line with no elements gets an empty Word array, not null.
            OCRResults.add(new OCRResult(boundingBox, new OCRCandidate[]{candidate}, words.toArray(wordsArray)));
          }
        }

        OCRResult[] OCRResults_array = new OCRResult[OCRResults.size()];
        return OCRResults.toArray(OCRResults_array);
      } catch (ExecutionException | InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public boolean launch_ocr(BitmapImage bitmapImage) {
    ReadScore.Orientation orientation = bitmapImage.getOrientation();
    // A null orientation or ROT0 leaves the rotation at 0 degrees.
    int rotation_mode = 0;
    if (orientation != null) {
      switch (orientation) {
        case ROT90:
          rotation_mode = 90;
          break;
        case ROT180:
          rotation_mode = 180;
          break;
        case ROT270:
          rotation_mode = 270;
          break;
        default:
          rotation_mode = 0;
      }
    }

    Bitmap bitmap = bitmapImage.getBitmap();
    // With no bitmap, task is left as it was, so getResults still reports the previous image.
    if (bitmap == null) {
      return false;
    } else {
      this.task = ((ja.a_2) this.recognizer).g(bitmap, rotation_mode);
      return true;
    }
  }
}
