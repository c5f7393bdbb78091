/*
 * A cold flow that, each time it is collected, maps every document from the source into its UI
 * page list paired with that document. It does this by wrapping the downstream collector in
 * PagesMapCollector.
 */
package app.pages

import app.model.document.DocumentModel
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PagesFlow(
    private val source: Flow<DocumentModel>,
) : Flow<Pair<List<DocumentFragmentViewModel.UiPage>, DocumentModel>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<DocumentFragmentViewModel.UiPage>, DocumentModel>>) {
        source.collect(PagesMapCollector(collector))
    }
}
