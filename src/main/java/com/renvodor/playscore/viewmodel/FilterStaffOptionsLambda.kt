/*
 * Copies the config with multiVoiceStaves set to the given value; only when that value is true and
 * the stored flag is false are staff play options filtered.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class FilterStaffOptionsLambda(private val multiVoice: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        val filtered: List<DocumentConfig.StaffPlayOptions>? =
            if (multiVoice && !p1.multiVoiceStaves) {
                // Keeps entries with staffIndex up to 7; a null list stays null.
                p1.staffPlayOptions?.filterTo(mutableListOf()) { it.staffIndex <= 7 }
            } else {
                p1.staffPlayOptions
            }
        return p1.copy(multiVoiceStaves = multiVoice, staffPlayOptions = filtered)
    }
}
