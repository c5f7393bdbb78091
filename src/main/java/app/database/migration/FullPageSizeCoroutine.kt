package app.database.migration

import app.gesture.ImageUtils
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.applicationOf
import org.json.JSONObject
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Determines a page's fullPageSize from the pdfInfo if the document is a PDF, or the image itself if it's an image
 */
class FullPageSizeCoroutine(
    private val pdfFile: File,
    private val pdfInfo: JSONObject?,
    private val documentId: String,
    private val pdfSource: Ref.ObjectRef<ImageUtils.PdfSource?>,
    private val migration: DatabaseMigration1To2,
    private val page: JSONObject,
    private val pagesDir: File,
    private val pageIndexDefault: Int,
) {
    /**
     * Returns {"width", "height"} as floats, or null when the size cannot be found. A null makes
     * the migration erase the document. Whether doc.pdf exists, not pdfInfo, decides between the
     * image and PDF paths.
     */
    suspend operator fun invoke(): JSONObject? {
        if (!pdfFile.exists()) {
            // For image-type documents, the original image is present in the pages folder, and its
            // name without extension is the pageId identifier of the page. Get its dimensions.
            val pageId = page.getString("pageId")
            // There is no extension check, so the first file whose base name equals the pageId is
            // used. No match means failure.
            val pageFile = pagesDir.listFiles()?.find { it.nameWithoutExtension == pageId } ?: return null
            val imageInfo = when (val imageInfoRes = ImageUtils.getImageInfo(pageFile)) {
                is Result2.Success -> imageInfoRes.value
                is Result2.Failure -> return null
            }
            return JSONObject(mapOf("width" to imageInfo.dimensions.width.toFloat(),
                "height" to imageInfo.dimensions.height.toFloat()))
        } else if (pdfInfo != null) {
            // This is a PDF, and the info of the PDF is present. The full page size can be determined
            // from the PDF file itself
            if (pdfSource.element == null) {
                // This runs only for the first PDF page of a document. The opened source is stored
                // in the shared ref, and the caller closes it.
                val pdfiumCore = PlayScoreApplication.fromApplication(
                    applicationOf(migration.applicationContext)).pdfiumCore
                val pdfSourceRes = ImageUtils.openPdfSource(pdfiumCore, pdfFile)
                if (pdfSourceRes is Result2.Success) {
                    pdfSource.element = pdfSourceRes.value
                } else {
                    return null
                }
            }
            // 1-based page number: the page's own source index, else the selected page at this position,
            // else the position itself
            val sourcePageIndex = page.optInt("sourcePageIndex", -1).takeIf { it != -1 }
            // Example: with selectedPages [3, 5] and position 1, page 5 is used. With no
            // selectedPages, position 1 gives page 2.
            val pageNumber = sourcePageIndex ?: run {
                val selectedPages = pdfInfo!!.optJSONArray("selectedPages")?.let { array ->
                    val list = mutableListOf<Int>()
                    for (i in 0 until array.length()) {
                        list.add(array.getInt(i))
                    }
                    list
                }
                selectedPages?.get(pageIndexDefault) ?: (pageIndexDefault + 1)
            }
            val pdfSizeF = with(pdfSource.element!!) {
                // The page number is 1-based, and this call takes the 0-based index.
                pdfiumCore.getPageSize(pdfDocument, pageNumber - 1)
            }
            // The width comes from pdfInfo and the height keeps the PDF page's aspect ratio. A
            // pageWidth of 1000 on a 612×792 page gives a height of about 1294.1.
            val pageWidth =  pdfInfo.getInt("pageWidth")
            return JSONObject(mapOf("width" to pageWidth.toFloat(),
                "height" to pageWidth.toFloat() * pdfSizeF.height / pdfSizeF.width))
        } else {
            // The PDF info is missing - the document cannot be migrated
            return null
        }
    }
}
