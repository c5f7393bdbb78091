/*
 * Exception carrying FileOpenFailed_ErrorCode (3) with a fixed file-open message.
 */
package uk.co.braredor.rscore.ex;

public class FileOpenFailedException extends RScoreException{


    public FileOpenFailedException(String message) {
        super(FileOpenFailed_ErrorCode, "file open failed error");
    }
}
