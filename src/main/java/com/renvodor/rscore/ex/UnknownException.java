/*
 * Checked RScoreException with Unknown_ErrorCode whose message is "unknown error " followed by the
 * given text.
 */
package com.renvodor.rscore.ex;

public class UnknownException extends RScoreException {
  public UnknownException(String message) {
    super(Unknown_ErrorCode, "unknown error " + message);
  }
}
