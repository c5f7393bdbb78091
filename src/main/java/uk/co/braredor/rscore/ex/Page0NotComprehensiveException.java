/*
 * Exception carrying Page0NotComprehensive_ErrorCode (8) with a fixed message about page 0.
 */
package uk.co.braredor.rscore.ex;

public class Page0NotComprehensiveException extends RScoreException{


    public Page0NotComprehensiveException(String message) {
        super(Page0NotComprehensive_ErrorCode, "page 0 not comprehensive error");
    }
}
