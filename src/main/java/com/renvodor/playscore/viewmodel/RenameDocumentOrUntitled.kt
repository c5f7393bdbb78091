/*
 * Function object that sets a config's work title, falling back to the app's untitled string
 * resource when the title is null.
 */
package com.renvodor.playscore.viewmodel

import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig

class RenameDocumentOrUntitled(
    private val title: String?,
    private val model: MainActivityViewModel
) : (DocumentConfig) -> DocumentConfig {

    override fun invoke(config: DocumentConfig): DocumentConfig {
        return config.copy(
            metadata = config.metadata.copy(
                workTitle = title ?: model.app.getString(R.string.untitled)
            )
        )
    }
}
