/*
 * A single-argument Kotlin function object whose Integer result is fixed once, at construction,
 * and is boxed on each call.
 */
package app.pages;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Ignores its argument and always returns {@link #value}.
 */
public final class ConstantIntFunction extends Lambda<Integer> implements Function1<Integer, Integer> {
    public final int value;

    @Override
    public Integer invoke(Integer num) {
        // Unboxing the ignored argument means a null argument throws NullPointerException instead
        // of returning value.
        num.intValue();
        return Integer.valueOf(this.value);
    }

    public ConstantIntFunction(int i) {
        super(1);
        this.value = i;
    }
}
