/*
 * Orders staff play options only by staffIndex, the same rule StaffPlayOptionsComparator applies.
 */
package com.renvodor.playscore.view.midi

import com.renvodor.playscore.model.compareValues
import com.renvodor.playscore.model.database.DocumentConfig

class StaffPlayOptionsComparatorAlt: Comparator<DocumentConfig.StaffPlayOptions> {
    override fun compare(o1: DocumentConfig.StaffPlayOptions?, o2: DocumentConfig.StaffPlayOptions?): Int {
        // A null argument on either side throws NullPointerException before any comparison.
        return compareValues(o1!!.staffIndex, o2!!.staffIndex)
    }
}
