// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.util;

public class MidiUtil {
    /** Big-endian bytes of value, byteCount long. */
    public static byte[] intToBytes(int value, int byteCount) {
        byte[] bytes = new byte[byteCount];
        for (int i = byteCount - 1; i >= 0; i--, value >>>= 8) bytes[i] = (byte) value;
        return bytes;
    }

    /** Big-endian unsigned number in buff[off, off + len). */
    public static int bytesToInt(byte[] buff, int off, int len) {
        int value = 0;
        for (int i = off; i < off + len; i++) value = (value << 8) | (buff[i] & 0xFF);
        return value;
    }

    public static boolean bytesEqual(byte[] a, byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) if (a[i] != b[i]) return false;
        return true;
    }
}
