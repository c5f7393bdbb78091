/*
 * Saves a document's PDF page selection. After size checks it opens the document's PDF and
 * rewrites the stored config inside the repository update, sizing each page from the PDF, then
 * closes the PDF. It returns false without saving when there is no selection and singlePage is
 * false, when over MAX_PAGES are selected, or when the document or PDF can't be loaded.
 */
package app.pages

import android.widget.Toast
import app.gesture.ImageUtils
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.viewmodel.PdfPagesFragmentViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

private const val MAX_PAGES = 30

suspend fun PdfPagesFragmentViewModel.saveChanges(): Boolean {

  val selection = selectedPagesState.value
  // Nothing to save when no pages are selected and nothing else changed
  if (selection == null && !singlePage) {
    return false
  }
  // A selection above the limit is refused with a toast showing the limit: 31 pages fails, 30
  // passes.
  if (selection != null && selection.count() > MAX_PAGES) {
    Toast.makeText(app, app.getString(R.string.toast_max_pages, MAX_PAGES), Toast.LENGTH_LONG).show()
    return false
  }

  val document = repository.getDocumentSuspend(documentId) ?: return false
  val core = PlayScoreApplication.fromApplication(app).pdfiumCore
  // The PDF is opened before the update so the lambda can read page sizes, and a failed open
  // returns before anything is written.
  val pdfDocument = when (val result = ImageUtils.openPdfSource(core, document.directory.pdfFile!!.file)) {
    is Result2.Success -> result.value
    is Result2.Failure -> return false
  }

  val saved = try {
  // The update waits for the first non-null features value before running the config transform.
  repository.updateDocumentConfig(documentId, featureRepository.features.filterNotNull().first()) { oldDocumentConfig ->
    var config = oldDocumentConfig
    if (selection != null) {
      val pdfInfo = oldDocumentConfig.pdf!!
      val newPdfInfo = pdfInfo.copy(selectedPages = selection.toList())
      // Rebuild the page list from the selected PDF pages, scaled to the configured page width
      val pages = selection.map { pageNumber ->
        val index = pageNumber - 1
        // Selected page numbers are 1-based: the page name and PDF index use pageNumber - 1, while
        // sourcePageIndex keeps the 1-based number.
        val pageId = DocumentConfig.formatPdfPageName(index)
        val pageSize = pdfDocument.pdfiumCore.getPageSize(pdfDocument.pdfDocument, index)
        val width = pdfInfo.pageWidth
        // Height keeps the page's aspect ratio at the configured width: a 600 by 800 page with
        // pageWidth 1200 gets 800 * 1200 / 600 = 1600.
        DocumentConfig.Page(
          pageId = pageId,
          sourcePageIndex = pageNumber,
          fullPageSize = DocumentConfig.Page.PageSize(width.toFloat(), (pageSize.height * width / pageSize.width).toFloat())
        )
      }
      config = oldDocumentConfig.copy(pages = pages, pdf = newPdfInfo)
    }
    // The saved document is no longer a preview; with no selection nothing else changes.
    config.reset()
  }
  } finally {
    // Closing in finally releases the PDF whether the update returns or throws.
    pdfDocument.close()
  }
  return saved

}
