/*
 * Checked RScoreException with Page0NotComprehensive_ErrorCode and the fixed text "page 0 not
 * comprehensive error".
 */
package com.renvodor.rscore.ex;

public class Page0NotComprehensiveException extends RScoreException {
  public Page0NotComprehensiveException(String message) {
    super(Page0NotComprehensive_ErrorCode, "page 0 not comprehensive error");
  }
}
