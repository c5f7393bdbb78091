/*
 * Exception carrying FunctionNotImplemented_ErrorCode (6) with a fixed not-implemented message
 * text.
 */
package uk.co.braredor.rscore.ex;

public class FunctionNotImplementedException extends RScoreException{


    public FunctionNotImplementedException(String message) {
        super(FunctionNotImplemented_ErrorCode, "function not implemented error");
    }
}
