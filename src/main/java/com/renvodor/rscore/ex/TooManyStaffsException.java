/*
 * Checked RScoreException with FailedTooManyStaffs_ErrorCode and the fixed text "too many staffs
 * error".
 */
package com.renvodor.rscore.ex;

public class TooManyStaffsException extends RScoreException {
  public TooManyStaffsException(String message) {
    super(FailedTooManyStaffs_ErrorCode, "too many staffs error");
  }
}
