/*
 * Checked RScoreException with FunctionNotImplemented_ErrorCode and the fixed text "function not
 * implemented error".
 */
package com.renvodor.rscore.ex;

public class FunctionNotImplementedException extends RScoreException {
  public FunctionNotImplementedException(String message) {
    super(FunctionNotImplemented_ErrorCode, "function not implemented error");
  }
}
