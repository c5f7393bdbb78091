package app.pages

import android.widget.Toast
import app.gesture.ImageUtils
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.viewmodel.PdfPagesFragmentViewModel
import kotlinx.coroutines.flow.first

/**
 * Selections above this many pages are rejected with a toast and nothing is saved.
 */
private const val MAX_PAGES = 30

suspend fun PdfPagesFragmentViewModel.saveChanges(): Boolean {

  val selection = selectedPages.value
  // Nothing to save when no pages are selected and nothing else changed
  if (selection == null && !hasChanges) {
    return false
  }
  if (selection != null && selection.count() > MAX_PAGES) {
    Toast.makeText(app, app.getString(R.string.toast_max_pages, MAX_PAGES), Toast.LENGTH_LONG).show()
    return false
  }

  val document = documentRepository.getDocument(documentId) ?: return false
  val core = PlayScoreApplication.from(app).pdfiumCore()
  // If the PDF cannot be opened the save is abandoned and no config is written.
  val pdfDocument = when (val result = ImageUtils.openDocument(core, document.details.pdfFile!!.file)) {
    is Result2.Success -> result.value
    is Result2.Failure -> return false
  }

  val saved = documentRepository.updateDocumentConfig(documentId, featureRepository.features.first()) { oldDocumentConfig ->
    var config = oldDocumentConfig
    if (selection != null) {
      val pdfInfo = oldDocumentConfig.pdfInfo!!
      val newPdfInfo = pdfInfo.copy(pageNumbers = selection.toList())
      // Rebuild the page list from the selected PDF pages, scaled to the configured page width
      val pages = selection.map { pageNumber ->
        val index = pageNumber - 1
        // pageNumber is 1-based; the page id and the page-size lookup use the 0-based index.
        val pageId = DocumentConfig.pageId(index)
        val pageSize = pdfDocument.core.getPageSize(pdfDocument.document, index)
        // Height keeps the PDF page's aspect ratio: a 600x800 page at width 1200 gets height 1600.
        val width = pdfInfo.pageWidth
        DocumentConfig.Page(
          id = pageId,
          pdfPage = pageNumber,
          size = DocumentConfig.Page.PageSize(width, pageSize.height * width / pageSize.width)
        )
      }
      config = oldDocumentConfig.copy(pages = pages, pdfInfo = newPdfInfo)
    }
    // With no selection the old config is serialized back unchanged.
    config.toJson()
  }
  // Closed only after the update, whose block reads page sizes from this open document.
  pdfDocument.close()
  return saved

}
