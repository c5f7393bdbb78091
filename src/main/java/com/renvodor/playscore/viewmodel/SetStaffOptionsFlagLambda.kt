/*
 * Stores the autoDetectTransposingInstruments flag. Only when the flag changes does every staff
 * play option get its transpose reset to 0, so passing the current value keeps manual transposes
 * intact.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetStaffOptionsFlagLambda(private val autoDetect: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        // automatic transposition changed?
        // toss manual (integer) transpositions
        val staffOptions: List<DocumentConfig.StaffPlayOptions>?
        if (this.autoDetect == p1.autoDetectTransposingInstruments) {
            staffOptions = p1.staffPlayOptions
        } else {
            // A null staffPlayOptions list stays null.
            staffOptions = p1.staffPlayOptions?.map { option -> option.copy(transpose = 0) }
        }

        return p1.copy(
            autoDetectTransposingInstruments = this.autoDetect,
            staffPlayOptions = staffOptions
        )
    }
}
