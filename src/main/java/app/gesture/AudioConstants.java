/*
 * Holds two constants derived from e^-0.5 and ChannelSettings, an immutable value type for a
 * channel's transpose, volume and optional MIDI preset override. The ChannelSettings constructor
 * checks every field, so any instance that exists is within range. A mask-taking constructor
 * substitutes defaults before delegating, and equals, hashCode and toString compare and print all
 * three fields.
 */
package app.gesture;

import kotlin.jvm.internal.Intrinsics;

public final class AudioConstants {
    public static final AudioConstants INSTANCE = null;
    public static final double expNegHalf = Math.exp(-0.5);
    /**
     * ln(e^-0.5 + 1) + 0.5, which is about ln(1.6065) + 0.5 ≈ 0.974.
     */
    public static final double logTerm = Math.log(expNegHalf + 1.0d) + 0.5d;

    public AudioConstants() {
    }

    public static final class ChannelSettings {
        public final int transpose;
        public final float volume;
        public final Integer midiPresetOverride;

        /**
         * Fields are assigned before the checks, but a failed check throws IllegalStateException,
         * so no out-of-range instance reaches the caller. Allowed ranges are transpose -24..24,
         * volume 0..1, and a preset that is null or 0..127.
         */
        public ChannelSettings(int transpose, float volume, Integer midiPresetOverride) {
            this.transpose = transpose;
            this.volume = volume;
            this.midiPresetOverride = midiPresetOverride;
            if (!(-24 <= transpose && transpose <= 24)) {
                throw new IllegalStateException("Invalid transpose: " + Integer.valueOf(transpose));
            } else if (volume < 0.0f || volume > 1.0f) {
                throw new IllegalStateException("Invalid volume: " + Float.valueOf(volume));
            } else if (midiPresetOverride == null || (midiPresetOverride.intValue() >= 0 && midiPresetOverride.intValue() <= 127)) {
            } else {
                throw new IllegalStateException("Invalid midiPresetOverride: " + midiPresetOverride);
            }
        }

        // Bits set in defaultsMask select the default value for the matching argument
        public ChannelSettings(int transpose, float volume, Integer midiPresetOverride, int defaultsMask) {
            // Bit 1 gives transpose 0, bit 2 gives volume 1.0 and bit 4 gives preset 0. For
            // example, mask 5 with (7, 0.3f, 12) yields (0, 0.3f, 0).
            this((defaultsMask & 1) != 0 ? 0 : transpose, (defaultsMask & 2) != 0 ? 1.0f : volume, (defaultsMask & 4) != 0 ? Integer.valueOf(0) : midiPresetOverride);
        }

        public ChannelSettings() {
            // Mask 7 replaces all three arguments, so the 0.0f and null here are ignored and the
            // result is (0, 1.0f, 0), not a null preset.
            this(0, 0.0f, (Integer) null, 7);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ChannelSettings)) {
                return false;
            }
            ChannelSettings channelSettings = (ChannelSettings) obj;
            if (transpose != channelSettings.transpose) {
                return false;
            }
            // Compares boxed Floats, so two NaN volumes count as equal and 0.0f differs from
            // -0.0f. This matches the bit-based hashCode.
            if (!Intrinsics.areEqual(Float.valueOf(volume), Float.valueOf(channelSettings.volume))) {
                return false;
            }
            if (!Intrinsics.areEqual(midiPresetOverride, channelSettings.midiPresetOverride)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination of transpose, the volume's bits and the preset,
            // with a null preset counting as 0.
            int floatToIntBits = (Float.floatToIntBits(volume) + (transpose * 31)) * 31;
            Integer num = midiPresetOverride;
            return floatToIntBits + (num == null ? 0 : num.hashCode());
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("ChannelSettings(transpose=");
            sb.append(transpose).append(", volume=").append(volume)
                    .append(", midiPresetOverride=").append(midiPresetOverride).append(')');
            return sb.toString();
        }
    }
}
