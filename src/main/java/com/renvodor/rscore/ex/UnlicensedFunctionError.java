/*
 * Checked RScoreException with UnlicensedFunction_ErrorCode and the fixed text "unlicensed
 * function error".
 */
package com.renvodor.rscore.ex;

public class UnlicensedFunctionError extends RScoreException {
  public UnlicensedFunctionError(String message) {
    super(UnlicensedFunction_ErrorCode, "unlicensed function error");
  }
}
