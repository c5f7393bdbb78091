/*
 * Builds a copy of a document config whose page list follows the given order and orientations.
 */
package app.pages

import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel

internal class PageConfigUpdater(
    private val pages: List<ChoosePagesFragmentViewModel.PageWithOrientation>,
) : Function1<DocumentConfig, DocumentConfig> {

    override fun invoke(config: DocumentConfig): DocumentConfig {
        val newPages = pages.map { (pageId, orientation) ->
            val presentPage = config.pages.find { it.pageId == pageId } ?: error("Page $pageId not found")
            presentPage.withRotateAngle(orientation.radians)
        }

        return config.copy(pages = newPages)
    }
}
