/*
 * A single-argument Kotlin function object whose Long result is fixed once, at construction, and
 * is boxed on each call.
 */
package app.pages;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Ignores its argument and always returns {@link #value}.
 */
public final class ConstantLongFunction extends Lambda<Long> implements Function1<Long, Long> {
    public final long value;

    @Override
    public Long invoke(Long l) {
        // Unboxing the ignored argument means a null argument throws NullPointerException instead
        // of returning value.
        l.longValue();
        return Long.valueOf(this.value);
    }

    public ConstantLongFunction(long j) {
        super(1);
        this.value = j;
    }
}
