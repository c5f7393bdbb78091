/*
 * Base checked exception for the library, pairing a message with an integer errorCode; each
 * subclass passes one of the constants below.
 */
package uk.co.braredor.rscore.ex;

public class RScoreException extends Exception {
    public static final int No_ErrorCode =0;
    public static final int UnlicensedFunction_ErrorCode =1;
    public static final int OutOfMemory_ErrorCode =2;
    public static final int FileOpenFailed_ErrorCode =3;
    public static final int Failed_ErrorCode =4;
    public static final int FailedTooManyStaffs_ErrorCode =5;
    public static final int FunctionNotImplemented_ErrorCode =6;
    public static final int ReentrantFail_ErrorCode =7;
    public static final int Page0NotComprehensive_ErrorCode=8;
    public static final int Unknown_ErrorCode =8;
    /**
     * Public and non-final, so a handler can read or reassign it after construction.
     */
    public int errorCode;

    public  RScoreException(int errorCode, String message) {
        super(message);
        this.errorCode=errorCode;
    }
}
