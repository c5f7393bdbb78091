/*
 * Exception carrying ReentrantFail_ErrorCode (7) with a fixed reentrancy message.
 */
package uk.co.braredor.rscore.ex;

public class ReentrantFailureException extends RScoreException{


    public ReentrantFailureException(String message) {
        super(ReentrantFail_ErrorCode, "reentrant failure error");
    }
}
