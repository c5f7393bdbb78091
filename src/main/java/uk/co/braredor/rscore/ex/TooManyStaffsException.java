/*
 * Exception carrying FailedTooManyStaffs_ErrorCode (5) with a fixed too-many-staffs message.
 */
package uk.co.braredor.rscore.ex;

public class TooManyStaffsException extends RScoreException{


    public TooManyStaffsException(String message) {
        super(FailedTooManyStaffs_ErrorCode, "too many staffs error");
    }
}
