package app.billing;

import j$.time.Duration;

import n.r.c.k_2;

public final class TrialConfig {
    public static final TrialConfig INSTANCE = null;

    /**
     * Fixed trial length of 30 days, set once when the class loads.
     */
    public static final Duration trialPeriod;

    static {
        Duration ofDays = Duration.ofDays(30);
        k_2.d(ofDays, "ofDays(30)");
        trialPeriod = ofDays;
    }
}
