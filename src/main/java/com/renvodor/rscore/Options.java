package com.renvodor.rscore;

/**
 * One class serves both page conversion and page combining; which enum flags is read against
 * depends on the caller.
 */
public class Options {
	/**
	 * For convert page flags
	 */
	public enum PageFlags {
		/**
		 * Each value is a single bit OR-ed into flags, so values must not overlap.
		 */
		optReserved1(0x1),
		optRenvodorApp(0x2), // reserved
		optParseTremolo(0x4),
		optTremoloExpand(0x10),
		optOCR(0x40),
		optBarlineDetectionSensitive(0x800),
		optLens(0x1000),
		optFrenchTimeSignatures(0x4000),
		optQuick(0x20000),
		optDark(0x40000),
		optStaffLim(0x80000),
		optApplyAlphaChannel(0x100000),
		optJazzFont(0x1000000),
		optImageIsPhoto(0x2000000),
		;

		PageFlags(int flag) {
			this.flag = flag;
		}

		public final int flag;
	}

	/**
	 * For combine pages flags
	 */
	public enum CombineFlags {
		/**
		 * These bits fill a separate flags field, but optReserved1 and optRenvodorApp reuse the
		 * same values as the page flags.
		 */
		optReserved1(0x1),
		optRenvodorApp(0x2), // reserved

		xmlDefaultCoords(0x100),
		xmlObjectBounds(0x200),

		optTransposingInstruments(0x400),

		optLayout(0x10000),
		optMIDISplitStaff(0x200000),
		optSuppressOptimisation(0x400000),
		optMIDISwing(0x800000),
		;

		CombineFlags(int flag) {
			this.flag = flag;
		}

		public final int flag;
	}

	public Options(String software, int flags, int isoSigCnt, int bartendIntroBars, String licenceKey) {
		this.software = software;
		this.flags = flags;
		this.isosig = isoSigCnt;
		this.midi_intro = bartendIntroBars;
		this.licence_str = licenceKey;
	}

	// short cut for creating page options
	public Options(String software, int flags) {
		this.software = software;
		this.flags = flags;
		this.isosig = 0;
		this.midi_intro = 0;
		this.licence_str = "";
	}

	public final String software;

	// Page flags field or Combine flags field
	public final int flags;

	// For combine pages isosig
	public final int isosig; // Optimise on iso Signatures

	public final int midi_intro; // For Combine pages, number of MIDI intro bars

	// For combine pages licence string
	public final String licence_str;
}
