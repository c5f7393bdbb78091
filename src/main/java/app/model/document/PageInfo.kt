package app.model.document

/**
 * Pixel size of one source page, paired with its stored page id.
 */
internal data class PageInfo(
    val pageId: String,
    /** One-based index of the page in the source document */
    val sourcePageIndex: Int,
    val pixelWidth: Int,
    val pixelHeight: Int,
)
