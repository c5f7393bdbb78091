// Stand-in for the leff android-midi-lib (not served): own code, only what the app calls.
package com.leff.midi.event;

public class Controller extends ChannelEvent {
    public Controller(long tick, int channel, int controllerType, int value) {
        this(tick, 0, channel, controllerType, value);
    }

    public Controller(long tick, long delta, int channel, int controllerType, int value) {
        super(CONTROLLER, tick, delta, channel, controllerType, value);
    }

    public int getControllerType() {
        return value1;
    }

    public int getValue() {
        return value2;
    }
}
