/*
 * Checked RScoreException with ReentrantFail_ErrorCode and the fixed text "reentrant failure
 * error".
 */
package com.renvodor.rscore.ex;

public class ReentrantFailureException extends RScoreException {
  public ReentrantFailureException(String message) {
    super(ReentrantFail_ErrorCode, "reentrant failure error");
  }
}
