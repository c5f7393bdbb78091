/*
 * Pairs nameRes with a midiPreset number, compared by value; StaffNameWatcher reads midiPreset
 * from the entry it matches by position.
 */
package app.ui.tasks;


public final class Instrument {
    public final int nameRes;
    public final int midiPreset;

    public Instrument(int i, int i2) {
        this.nameRes = i;
        this.midiPreset = i2;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Instrument)) {
            return false;
        }
        Instrument instrument = (Instrument) obj;
        return this.nameRes == instrument.nameRes && this.midiPreset == instrument.midiPreset;
    }

    public int hashCode() {
        // For example, nameRes 2 and midiPreset 5 hash to 2*31 + 5 = 67.
        return (this.nameRes * 31) + this.midiPreset;
    }

    public String toString() {
        return "Instrument(nameRes=" + this.nameRes + ", midiPreset=" + this.midiPreset + ')';
    }
}
