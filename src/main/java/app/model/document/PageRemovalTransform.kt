/*
 * Removes the page with pageId from a config, returns a one-page config unchanged, and throws when
 * no writeable copy is returned.
 */
package app.model.document

import com.renvodor.playscore.model.database.DocumentConfig

internal class PageRemovalTransform(
    private val documentId: String,
    private val pageId: String,
) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(config: DocumentConfig): DocumentConfig {
        if (config.pageCount == 1) {
            // A single-page config is returned unchanged
        } else {
            // With pages a, b and c and pageId b, the copy keeps a and c.
            return config
                .copyIfWriteable(pages = config.pages.filter { it.pageId != pageId })
                ?: error("Document wasn't writeable")
        }
        return config
    }
}
