/*
 * Sets suppressOptimization in the read-score flags and keeps swing. A null readScoreFlags is
 * first replaced by default ReadScoreFlags.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetReadScoreFirstFlagLambda(private val suppressOptimization: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        val flags = p1.readScoreFlags ?: DocumentConfig.ReadScoreFlags()
        return p1.copy(
            readScoreFlags = DocumentConfig.ReadScoreFlags(suppressOptimization, flags.swing)
        )
    }
}
