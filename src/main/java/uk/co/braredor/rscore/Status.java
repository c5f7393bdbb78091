/*
 * Wraps a status bit set; test a flag with (status_bits & StatusFlags.Music.flag) != 0, where
 * Music is bit 1.
 */
package uk.co.braredor.rscore;

public class Status{
    public final int status_bits;

    public enum StatusFlags{
        Music(1);

        public final int flag;

        StatusFlags(int flag) {
            this.flag=flag;
        }
    };

    public Status(int status_bits) {
        this.status_bits = status_bits;
    }
}
