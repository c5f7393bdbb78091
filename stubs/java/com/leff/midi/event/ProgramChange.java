// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

public class ProgramChange extends ChannelEvent {
    public ProgramChange(long tick, int channel, int program) {
        this(tick, 0, channel, program);
    }

    public ProgramChange(long tick, long delta, int channel, int program) {
        super(PROGRAM_CHANGE, tick, delta, channel, program, 0);
    }

    public int getProgramNumber() {
        return value1;
    }

    public void setProgramNumber(int program) {
        value1 = program;
    }
}
