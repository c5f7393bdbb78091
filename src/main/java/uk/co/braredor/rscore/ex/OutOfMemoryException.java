/*
 * Exception carrying OutOfMemory_ErrorCode (2) with a fixed out-of-memory message.
 */
package uk.co.braredor.rscore.ex;

public class OutOfMemoryException extends RScoreException{


    public OutOfMemoryException(String message) {
        super(OutOfMemory_ErrorCode, "out of memory error");
    }
}
