/*
 * Exception carrying UnlicensedFunction_ErrorCode (1) with a fixed unlicensed-function message
 * text.
 */
package uk.co.braredor.rscore.ex;

public class UnlicensedFunctionError extends RScoreException{


    public UnlicensedFunctionError(String message) {
        super(UnlicensedFunction_ErrorCode, "unlicensed function error");
    }
}
