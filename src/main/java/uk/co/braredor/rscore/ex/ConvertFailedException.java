/*
 * Exception carrying Failed_ErrorCode (4) with a fixed conversion-failure message.
 */
package uk.co.braredor.rscore.ex;

public class ConvertFailedException extends RScoreException{


    public ConvertFailedException(String message) {
        super(Failed_ErrorCode, "conversion failed error");
    }
}
