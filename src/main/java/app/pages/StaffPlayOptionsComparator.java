/*
 * Orders DocumentConfig.StaffPlayOptions values in ascending order of staffIndex, for use in
 * sorting.
 */
package app.pages;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.DocumentConfig;


import java.util.Comparator;

/**
 * Compares [DocumentConfig.StaffPlayOptions] objects based on their staff index.
 */
public final class StaffPlayOptionsComparator<T> implements Comparator<T> {
    /**
     * Both arguments are cast, so passing anything other than StaffPlayOptions throws
     * ClassCastException, whatever T is.
     */
    @Override
    public final int compare(Object t, Object t2) {
        return FeatureModelKt.compareValues(((DocumentConfig.StaffPlayOptions) t).staffIndex, ((DocumentConfig.StaffPlayOptions) t2).staffIndex);
    }
}
