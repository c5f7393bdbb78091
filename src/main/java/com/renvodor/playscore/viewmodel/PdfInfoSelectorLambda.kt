/*
 * Stateless transform that returns the config produced by its withPagesInvalidated.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

object PdfInfoSelectorLambda : (DocumentConfig) -> DocumentConfig {
    override fun invoke(p1: DocumentConfig): DocumentConfig {
        return p1.withPagesInvalidated()
    }
}
