/*
 * Checked RScoreException with OutOfMemory_ErrorCode and the fixed text "out of memory error".
 */
package com.renvodor.rscore.ex;

public class OutOfMemoryException extends RScoreException {
  public OutOfMemoryException(String message) {
    super(OutOfMemory_ErrorCode, "out of memory error");
  }
}
