/*
 * Builds a new document config that either adds one page or swaps it in for an existing page. The
 * config passed in stays unchanged, because each branch edits a copy of the page list.
 */
package app.model.document

import app.gesture.ImageUtils
import com.renvodor.playscore.model.database.DocumentConfig
import java.util.Date

internal class AddPageToConfigFunction(
    private val pageId: String,
    private val captureTime: Date,
    private val imageInfo: ImageUtils.ImageInfo,
    private val replacePageId: String?
) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(document: DocumentConfig): DocumentConfig {
        // The page size comes from the measured image. For example, a 2480x3508 image gives
        // PageSize(2480, 3508).
        val page = DocumentConfig.Page(
            pageId = pageId,
            captureTime = captureTime,
            fullPageSize = DocumentConfig.Page.PageSize(
                imageInfo.dimensions.width,
                imageInfo.dimensions.height
            )
        )
        // The new page takes the replaced page's position. If no page has replacePageId,
        // indexOfFirst returns -1 and the assignment throws IndexOutOfBoundsException.
        return if (replacePageId != null) {
            document.copy(
                pages = document.pages.toMutableList()
                    .apply { this[indexOfFirst { it.pageId == replacePageId }] = page },
            )
        } else {
            // When no page is being replaced, the new page goes to the end of the list.
            document.copy(
                pages = document.pages.toMutableList()
                    .apply { this@apply += page },
            )
        }
    }
}
