/*
 * Immutable processing settings passed to ReadScore: a software string, an option bit set, and the
 * isosig and midi_intro integers.
 */
package uk.co.braredor.rscore;

public class Options{
    public final String software;
    public final int flags;
    public final int isosig;
    public final int midi_intro;

    /**
     * Each constant is a distinct single bit, so options combine by bitwise OR into Options.flags
     * and are tested with (flags & X.flag) != 0.
     */
    public enum Flags {
        optReserved1(1),
        optReserved2(2),
        optParseTremolo(4),
        optTremoloExpand(16),
        optOCR(64),
        xmlDefaultCoords_flag(0x100),
        xmlObjectBounds_flag(0x200),
        optTransposingInstruments(0x400),
        optBarlineDetectionSensitive(0x800),
        optLens(0x1000),
        optFrenchTimeSignatures(0x4000),
        optLayout(0x10000),
        optQuick(0x20000),
        optDark(0x40000),
        optStaffLim(0x80000),
        optSuppressFalseRelationCorrection(0x100000),
        optMIDISplitStaff(0x200000),
        optSuppressOptimisation(0x400000),
        optMIDISwing(0x800000);


        public final int flag;

        Flags(int flag) {
            this.flag = flag;
        }
    }

    public Options(String software, int flags, int isosig, int midi_intro) {
        this.software = software;
        this.flags = flags;
        this.isosig = isosig;
        this.midi_intro = midi_intro;
    }
    /**
     * Shorter form for callers that need neither extra value; isosig and midi_intro default to 0.
     */
    public Options(String software, int flags) {
        this.software = software;
        this.flags = flags;
        this.isosig = 0;
        this.midi_intro =0;
    }
}
