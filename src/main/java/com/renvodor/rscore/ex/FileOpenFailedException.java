/*
 * Checked RScoreException with FileOpenFailed_ErrorCode and the fixed text "file open failed
 * error".
 */
package com.renvodor.rscore.ex;

public class FileOpenFailedException extends RScoreException {
  public FileOpenFailedException(String message) {
    super(FileOpenFailed_ErrorCode, "file open failed error");
  }
}
