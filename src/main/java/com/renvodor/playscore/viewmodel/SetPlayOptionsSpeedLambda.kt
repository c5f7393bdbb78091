/*
 * Replaces dynamicsCompression with the stored value and keeps the current playRepeats, which
 * comes from a default PlayOptions when none exists.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetPlayOptionsSpeedLambda(private val dynamicsCompression: Float) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        val options = p1.playOptions ?: DocumentConfig.PlayOptions()
        return p1.copy(
        playOptions = DocumentConfig.PlayOptions(
            dynamicsCompression, options.playRepeats
        )
        )
    }
}
