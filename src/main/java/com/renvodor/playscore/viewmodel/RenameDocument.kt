/*
 * Function object that copies a document config, replacing only the composer in its metadata, with
 * null passed through.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.model.database.DocumentConfig

class RenameDocument(
    private val composer: String?
) : (DocumentConfig) -> DocumentConfig {

    override fun invoke(config: DocumentConfig): DocumentConfig
        = config.copy(metadata = config.metadata.copy(composer = composer))
}
