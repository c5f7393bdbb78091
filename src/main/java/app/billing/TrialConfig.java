/*
 * Supplies one fixed trial length of thirty days as a Duration, built once when the class is first
 * initialised.
 */
package app.billing;

import java.time.Duration;

import kotlin.jvm.internal.Intrinsics;

public final class TrialConfig {
    public static final TrialConfig INSTANCE = null;

    public static final Duration trialPeriod;

    static {
        Duration ofDays = Duration.ofDays(30);
        Intrinsics.checkNotNullExpressionValue(ofDays, "ofDays(30)");
        trialPeriod = ofDays;
    }
}
