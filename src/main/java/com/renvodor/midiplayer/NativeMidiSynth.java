/*
 * Declares static native entry points into a JNI library, loaded when the class initialises, that
 * start and stop a synthesizer from a byte array and send per-channel controller, preset and note
 * events.
 */
package com.renvodor.midiplayer;

//interface to MidiSynth native library written with JNI
public final class NativeMidiSynth {
	public static final NativeMidiSynth instance = null;

	public static final class Holder {
	    public static boolean started = false;
	    public static final Holder INSTANCE = new Holder();
	}

	static {
	    // Runs once at class initialisation, so each native method below is bound before its first
	    // call; if the library is missing, class initialisation fails with UnsatisfiedLinkError.
	    System.loadLibrary("nativeMidiSynth");
	}

	public static final native long native_start(byte[] gmDlsData);

	public static final native void native_stop();

	public static final native void native_channelMidiControl(int channel, int type, int value);

	public static final native void native_channelSetPresetNumber(int channel, int preset);

	public static final native void native_channelNoteOff(int channel, int noteNumber);

	public static final native void native_channelNoteOn(int channel, int noteNumber, float volume);

	public static final native void native_channelNoteOffAll(int channel);
}
