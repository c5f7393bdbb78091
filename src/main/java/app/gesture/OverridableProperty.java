/*
 * Wraps a getter/setter pair and exposes two delegates over it. overrideAccessor applies a
 * temporary value to the real property. defaultAccessor reads and writes the value the property
 * should return to. The override field holds the saved original together with the current
 * overriding value, and it is null when no override is active. Both delegates share that field, so
 * a write through one changes what the other sees.
 */
package app.gesture;

/**
 * Lets an override temporarily shadow an underlying value; clearing the override
 * restores the value that was in place before it was set.
 */
public final class OverridableProperty<T> {
    public final kotlin.jvm.functions.Function0<T> getActual;
    public final kotlin.jvm.functions.Function1<T, kotlin.Unit> setActual;
    public final kotlin.properties.ReadWriteProperty<Object, T> defaultAccessor;
    public final kotlin.properties.ReadWriteProperty<Object, T> overrideAccessor;
    /**
     * Null means no override is active. Otherwise, original is what setActual receives when the
     * override is cleared.
     */
    public OverridePair<T> override;
    public OverridableProperty(kotlin.jvm.functions.Function0<? extends T> getActual, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> setActual) {
        this.getActual = (kotlin.jvm.functions.Function0<T>) getActual;
        this.setActual = (kotlin.jvm.functions.Function1<T, kotlin.Unit>) setActual;
        // Setting a non-null value applies the override; setting null restores the original value
        this.overrideAccessor = new kotlin.properties.ReadWriteProperty<Object, T>() {
            @Override
            public void setValue(Object thisRef, kotlin.reflect.KProperty<?> property, T value) {
                OverridableProperty.OverridePair<T> current = OverridableProperty.this.override;
                OverridableProperty.OverridePair<T> nv;
                // Reads the original before calling setActual, because writing first would lose
                // the value that clearing must restore.
                if (current == null && value != null) {
                    T original = OverridableProperty.this.getActual.invoke();
                    OverridableProperty.this.setActual.invoke(value);
                    nv = new OverridableProperty.OverridePair<>(original, value);
                } else if (current == null || value == null) {
                    if (current == null || value != null) {
                        if (current == null && value == null) {
                            nv = null;
                        } else {
                            throw new IllegalStateException("Logic error".toString());
                        }
                    } else {
                        // Clearing writes the saved original back and drops the pair. For example,
                        // with actual 5, setting 8 makes actual 8 and stores (5, 8), and setting
                        // null restores 5.
                        OverridableProperty.this.setActual.invoke(current.original);
                        nv = null;
                    }
                } else {
                    // Replacing an active override keeps the first original. For example, (5, 8)
                    // then 9 gives actual 9 and (5, 9), so clearing still restores 5.
                    OverridableProperty.this.setActual.invoke(value);
                    nv = new OverridableProperty.OverridePair<>(current.original, value);
                }
                OverridableProperty.this.override = nv;
            }

            @Override
            public T getValue(Object thisRef, kotlin.reflect.KProperty<?> property) {
                OverridableProperty.OverridePair<T> current = OverridableProperty.this.override;
                // Returns null whenever no override is active.
                return current == null ? null : current.overridden;
            }
        };
        // While an override is active, reads and writes go to the saved original value
        this.defaultAccessor = new kotlin.properties.ReadWriteProperty<Object, T>() {
            @Override
            public void setValue(Object thisRef, kotlin.reflect.KProperty<?> property, T value) {
                OverridableProperty.OverridePair<T> current = OverridableProperty.this.override;
                if (current == null) {
                    OverridableProperty.this.setActual.invoke(value);
                } else {
                    // The real property keeps the overriding value. Only the saved original
                    // changes, and it reaches setActual when the override is cleared.
                    OverridableProperty.this.override = new OverridableProperty.OverridePair<>(value, current.overridden);
                }
            }
            @Override
            public T getValue(Object thisRef, kotlin.reflect.KProperty<?> property) {
                OverridableProperty.OverridePair<T> current = OverridableProperty.this.override;
                // Falls back to the live getter when there is no override or when the saved
                // original is null.
                return (current == null ? null : current.original) == null ? OverridableProperty.this.getActual.invoke() : current.original;
            }
        };
    }

    /**
     * Immutable snapshot. Each change to the override builds a new pair instead of mutating this
     * one.
     */
    public static final class OverridePair<T> {
        public final T original;
        public final T overridden;

        public OverridePair(T original, T overridden) {
            this.original = original;
            this.overridden = overridden;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof OverridePair)) {
                return false;
            }
            OverridePair other = (OverridePair) obj;
            if (!kotlin.jvm.internal.Intrinsics.areEqual(original, other.original)) {
                return false;
            }
            if (!kotlin.jvm.internal.Intrinsics.areEqual(overridden, other.overridden)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            T originalValue = original;
            int h = 0;
            int result = (originalValue == null ? 0 : originalValue.hashCode()) * 31;
            T overriddenValue = overridden;
            if (overriddenValue != null) {
                h = overriddenValue.hashCode();
            }
            return result  + h;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Override(original=");
            sb.append(original).append(", overridden=").append(overridden).append(')');
            return sb.toString();
        }
    }
}
