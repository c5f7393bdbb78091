/*
 * Returns a copy of the config with userTempo set to the constructor value.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class SetDocumentIntLambda(private val userTempo: Int) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        return p1.copy(userTempo = userTempo)
    }
}
