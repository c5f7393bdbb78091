/*
 * Opens a PDF for import and gathers a title and a FileInfo, which holds the page count and sizes
 * for up to the first ten pages. If the PDF cannot be opened, the same LoadError is returned as a
 * Failure. On success, use closes the opened source once the block finishes, even if the block
 * throws.
 */
package app.model.document

import app.gesture.ImageUtils
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class ImportPdfTitleCoroutine(
    private val repository: DocumentRepository,
    private val pdfFile: File,
    private val titleFilePath: String?,
) {
    lateinit var scope: CoroutineScope

    suspend operator fun invoke(): Result2<Pair<String, FileInfo>, ImageUtils.LoadError> {
        val pdfiumCore = PlayScoreApplication.from(repository.application).pdfiumCore
        return when (val result = ImageUtils.openPdfSource(pdfiumCore, pdfFile)) {
            is Result2.Success -> {
                val titleAndFileInfo = result.value.use { source ->
                    val meta = source.pdfiumCore.getDocumentMeta(source.pdfDocument)
                    // The metadata fields are read but not used
                    meta.title
                    meta.author
                    meta.creator
                    meta.producer
                    meta.subject
                    meta.keywords

                    // The title is chosen in this order: the name of titleFilePath without its
                    // extension, then the PDF's own title if it is not blank, then the localized
                    // untitled string.
                    val embeddedMeta = titleFilePath?.let { File(it).nameWithoutExtension }
                    val title = embeddedMeta ?: meta.title.takeIf { it.isNotBlank() }
                    ?: repository.application.getString(R.string.untitled)

                    val pageCount = source.pdfiumCore.getPageCount(source.pdfDocument)
                    val pagesToImport = 10
                    // Only the first min(pageCount, 10) pages are measured. A 25-page PDF gives
                    // infos for indices 0 to 9, with sourcePageIndex 1 to 10. A 3-page PDF gives
                    // indices 0 to 2, and an empty PDF gives none.
                    val pageInfos = (0 until pageCount.coerceAtMost(pagesToImport)).map { i ->
                        val pageSize = source.pdfiumCore.getPageSize(source.pdfDocument, i)
                        PageInfo(
                            pixelWidth = pageSize.width,
                            pixelHeight = pageSize.height,
                            pageId = DocumentConfig.formatPdfPageName(i),
                            sourcePageIndex = i + 1
                        )
                    }
                    // Every described page starts out selected, so selectedPages runs from 1 to
                    // pageInfos.size, which is [1..10] in the 25-page case. pageCount still
                    // records all 25 pages.
                    Pair(
                        title,
                        FileInfo(
                            pageCount = pageCount,
                            pageInfos = pageInfos,
                            selectedPages = List(pageInfos.size) { it + 1 }
                        ),
                    )
                }
                Result2.Success(titleAndFileInfo)
            }
            is Result2.Failure -> Result2.Failure(result.error)
        }
    }
}
