/*
 * Replaces the whole staffPlayOptions list with the one given at construction. No entries are
 * merged with the existing list.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetStaffPlayOptionsLambda(
    private val staffPlayOptions: List<DocumentConfig.StaffPlayOptions>
) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        return p1.copy(staffPlayOptions = staffPlayOptions)
    }
}
