/*
 * Navigation arguments for the help screen, holding one optional resultKey that defaults to null.
 */
package app.ui.tasks;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import kotlin.jvm.internal.Intrinsics;

public final class HelpFragmentArgs implements NavArgs {
    public final String resultKey;

    public HelpFragmentArgs() {
        this.resultKey = null;
    }

    public HelpFragmentArgs(String str) {
        this.resultKey = str;
    }

    public static final HelpFragmentArgs fromBundle(Bundle bundle) {
        // A missing key and a key mapped to null both produce a null resultKey, so fromBundle
        // never throws for lack of it.
        String str = null;
        if (bundle.containsKey("resultKey")) {
            str = bundle.getString("resultKey");
        }
        return new HelpFragmentArgs(str);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HelpFragmentArgs)) {
            return false;
        }
        return Intrinsics.areEqual(this.resultKey, ((HelpFragmentArgs) obj).resultKey);
    }

    public int hashCode() {
        String str = this.resultKey;
        // A null key hashes to 0, which stays consistent with equals treating two null keys as
        // equal.
        return str == null ? 0 : str.hashCode();
    }

    public String toString() {
        return new StringBuilder("HelpFragmentArgs(resultKey=").append(this.resultKey).append(')').toString();
    }
}
