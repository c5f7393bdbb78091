/*
 * Wraps the status bit field; test a flag with status_bits & flag.flag, so bits 0x11 mean Music
 * plus Evidence_TextLyrics.
 */
package com.renvodor.rscore;

public class Status {

    /**
     * Flags in status_bits
     */
    public enum StatusFlags {
        Music(0x1),
        Evidence_TextLyrics(0x10),
        Evidence_TextFlow(0x20),
        Evidence_TextRest(0x40),

        Evidence_TransposingInstrument(0x80);

        StatusFlags(int flag) {
            this.flag = flag;
        }

        public final int flag;
    }

    public Status(final int status_bits) {
        this.status_bits = status_bits;
    }

    public final int status_bits;
}
