/*
 * Exception carrying Unknown_ErrorCode; its text is "unknown error " followed by the caller's
 * message.
 */
package uk.co.braredor.rscore.ex;

public class UnknownException extends RScoreException{


    public UnknownException(String message) {
        super(Unknown_ErrorCode, "unknown error "+message);
    }
}
