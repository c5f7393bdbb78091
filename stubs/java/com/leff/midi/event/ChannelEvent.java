// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

/** A channel voice event: type (high nibble of the status byte), channel and one or two values. */
public class ChannelEvent extends MidiEvent {
    public static final int NOTE_OFF = 0x8;
    public static final int NOTE_ON = 0x9;
    public static final int NOTE_AFTERTOUCH = 0xA;
    public static final int CONTROLLER = 0xB;
    public static final int PROGRAM_CHANGE = 0xC;
    public static final int CHANNEL_AFTERTOUCH = 0xD;

    protected final int type;
    protected int channel;
    protected int value1;
    protected int value2;

    public ChannelEvent(int type, long tick, long delta, int channel, int value1, int value2) {
        super(tick, delta);
        this.type = type;
        this.channel = channel;
        this.value1 = value1;
        this.value2 = value2;
    }

    public int getChannel() {
        return channel;
    }

    @Override
    protected int getStatusByte() {
        return (type << 4) | channel;
    }

    @Override
    protected byte[] getData() {
        return type == PROGRAM_CHANGE || type == CHANNEL_AFTERTOUCH
                ? new byte[]{(byte) value1} : new byte[]{(byte) value1, (byte) value2};
    }

    @Override
    public boolean requiresStatusByte(MidiEvent previous) {
        return !(previous instanceof ChannelEvent) || ((ChannelEvent) previous).getStatusByte() != getStatusByte();
    }
}
