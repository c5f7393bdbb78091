/*
 * Passes the constructor value to withWriteable, which sets that state rather than flipping the
 * current one.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class ToggleConfigLambda(private val writeable: Boolean) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        return p1.withWriteable(writeable)
    }
}
