/*
 * Sets swing in the read-score flags and keeps suppressOptimization. When none exist, default
 * ReadScoreFlags supply it.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetReadScoreSecondFlagLambda(private val swing: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        val flags = p1.readScoreFlags ?: DocumentConfig.ReadScoreFlags()
        return p1.copy(
            readScoreFlags = DocumentConfig.ReadScoreFlags(flags.suppressOptimization, swing)
        )
    }
}
