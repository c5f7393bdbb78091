package uk.co.braredor.rscore;

/**
 * One bar as the engine found it. Beats are in 1/1000 beat; page is the position of the page in
 * the list that was processed.
 */
public class BarInfo{
    public enum BarFlags {
        ENDING_1(1),
        firstOfSection(2),
        REPEAT_R(4),
        REPEAT_L(8);

        public final int flag;

        BarFlags(int flag) {
            this.flag = flag;
        }
    }

    public final BarlinePos leftBarline;
    public final BarlinePos rightBarline;
    public final int startBeat;
    public final int numBeats;
    public final int page;
    public final int cantus_offset_percent;
    public final int flags;

    public BarInfo(BarlinePos leftBarline, BarlinePos rightBarline, int startBeat, int numBeats, int page, int cantus_offset_percent, int flags) {
        this.leftBarline = leftBarline;
        this.rightBarline = rightBarline;
        this.startBeat = startBeat;
        this.numBeats = numBeats;
        this.page = page;
        this.cantus_offset_percent = cantus_offset_percent;
        this.flags = flags;
    }
}
