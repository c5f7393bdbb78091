/*
 * Gives the same ascending staffIndex ordering as StaffPlayOptionsComparator, and also implements
 * j$.util.Comparator. Each default method of that interface is supplied by a static helper in
 * Comparator$_CC. Every override passes this to its helper, so the helper-built comparators use
 * compare below as their first key.
 */
package app.pages;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentConfig;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Compares [DocumentConfig.StaffPlayOptions] objects based on their staff index.
 */
public final class StaffPlayOptionsComparatorAlt<T> implements Comparator<T>, j$.util.Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        // The casts make ClassCastException the result for arguments that are not
        // StaffPlayOptions.
        return FeatureModelKt.compareValues(((DocumentConfig.StaffPlayOptions) t).staffIndex, ((DocumentConfig.StaffPlayOptions) t2).staffIndex);
    }

    @Override
    public Comparator reversed() {
        // The result gives the opposite order, with higher staffIndex values first.
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        // The function's key is used only to break ties, where two options share a staffIndex.
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        // Ties on staffIndex are broken by the extracted key, which is ordered by the given
        // comparator.
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        // The given comparator is consulted only when staffIndex compares equal.
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        // Same as thenComparing with a key, but the tie-break key is a primitive double.
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        // Same as thenComparing with a key, but the tie-break key is a primitive int.
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        // Same as thenComparing with a key, but the tie-break key is a primitive long.
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
