/*
 * A single-argument Kotlin function object whose Boolean result is fixed once, at construction,
 * and does not change between calls.
 */
package app.pages;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Ignores its argument and always returns {@link #value}.
 */
public final class ConstantBooleanFunctionSecond extends Lambda<Boolean> implements Function1<Boolean, Boolean> {
    public final boolean value;

    /**
     * The argument is unboxed before it is discarded, so a null argument throws
     * NullPointerException instead of returning value.
     */
    @Override
    public Boolean invoke(Boolean bool) {
        ((Boolean) bool).booleanValue();
        return this.value;
    }

    public ConstantBooleanFunctionSecond(boolean z) {
        super(1);
        this.value = z;
    }
}
