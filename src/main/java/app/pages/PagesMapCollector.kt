/*
 * Turns each document emission into one UI page entry per configured page, then forwards the list
 * together with the original document. Page actions are derived from the config flags. Layout info
 * is built separately from the full results and from the single-page results, and only when those
 * results are present.
 */
package app.pages

import android.graphics.PointF
import android.util.SizeF
import app.model.document.DocumentModel
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.view.elements.ScoreImageOverlay
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class PagesMapCollector(
    private val downstream: FlowCollector<Pair<List<DocumentFragmentViewModel.UiPage>, DocumentModel>>,
) : FlowCollector<DocumentModel> {
    override suspend fun emit(value: DocumentModel) {
        val document = value.document
        val config = document.config
        val pages = config.pages.mapIndexed { index, page ->
            fun layout(results: DocumentProcessResults): ScoreImageOverlay.ScoreLayoutInfo {
                val size = document.getRotatedPageSize(index, page.fullPageSize)
                // A page with no bar info gets an empty bar list.
                val bars = results.getBarInfos(index).orEmpty()
                val beatCount = results.countBeatsBefore(index)
                // Mask edges are scaled by the rotated page size, so they act as fractions: left
                // 0.1 on a 1000-wide page gives x = 100. With no mask, the first beat sits at the
                // origin.
                val firstBeat = page.mask?.let { mask ->
                    PointF(mask.left * size.width, mask.top * size.height)
                } ?: PointF(0F, 0F)
                return ScoreImageOverlay.ScoreLayoutInfo(index, SizeF(size.width, size.height), bars, firstBeat, beatCount)
            }

            DocumentFragmentViewModel.UiPage(
                pageId = page.pageId,
                pageIndex = index,
                pageNumber = (index + 1).toString(),
                rotatedFullPageSize = document.getRotatedPageSize(index, page.fullPageSize),
                canDelete = config.pdfAbsent && config.writeable && config.pageCount > 1,
                canRecapture = config.pdfAbsent && config.writeable,
                canRotate = config.pdfAbsent && config.writeable,
                fullLayoutInfo = document.fullResults?.let(::layout),
                singlePageLayoutInfo = document.singlePageResults?.let(::layout),
            )
        }

        downstream.emit(Pair(pages, value))
    }
}
