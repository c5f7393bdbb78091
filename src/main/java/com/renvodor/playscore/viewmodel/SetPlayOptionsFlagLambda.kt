/*
 * Sets playRepeats and keeps the existing dynamicsCompression. When playOptions is null, a default
 * PlayOptions supplies that field.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetPlayOptionsFlagLambda(private val playRepeats: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        val options = p1.playOptions ?: DocumentConfig.PlayOptions()
        return p1.copy(
            playOptions =
            DocumentConfig.PlayOptions(options.dynamicsCompression, playRepeats)
        )
    }
}
