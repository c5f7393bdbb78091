package app.model.document

import androidx.paging.PagingSource
import androidx.paging.asPagingSourceFactory
import app.database.migration.DocumentConfigWithProcessResults

/**
 * Chooses the paged document query for a search filter and a sort order: the newest order lists
 * by modification date, the oldest by composer, the largest by title (the tab order of the
 * home screen).
 */
class FilterQuery(
    private val filter: DocumentRepository.FilterOption,
    private val order: DocumentRepository.SortOrder,
    private val repository: DocumentRepository,
) : () -> PagingSource<Int, DocumentConfigWithProcessResults> {
    override fun invoke(): PagingSource<Int, DocumentConfigWithProcessResults> {
        val database = repository.database
        // An empty filter lists every document. Any other filter is wrapped in % wildcards for
        // substring matching, so "bach" becomes "%bach%".
        val all = filter.filter == ""
        val search = "%${filter.filter}%"
        val factory = when (order) {
            DocumentRepository.SortOrder.Newest -> if (all) database.observeRecent() else database.observeRecentFor(search)
            DocumentRepository.SortOrder.Oldest -> if (all) database.observeAll() else database.observeAllFor(search)
            DocumentRepository.SortOrder.Largest -> if (all) database.observeFavorites() else database.observeFavoritesFor(search)
        }
        return factory.asPagingSourceFactory()()
    }
}
