package app.model.document

/**
 * Information about a PDF file to be imported.
 */
internal data class FileInfo(
    val pageCount: Int,
    /**
     * Describes at most the first 10 pages.
     */
    val pageInfos: List<PageInfo>,
    /** One-based numbers of the selected pages */
    val selectedPages: List<Int>,
)
