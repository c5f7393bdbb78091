/*
 * Checked RScoreException with Failed_ErrorCode and the fixed text "conversion failed error".
 */
package com.renvodor.rscore.ex;

public class ConvertFailedException extends RScoreException {
  public ConvertFailedException(String message) {
    super(Failed_ErrorCode, "conversion failed error");
  }
}
