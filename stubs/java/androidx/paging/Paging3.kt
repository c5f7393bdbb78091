// Stand-in for Paging 3 (androidx.paging:paging-common/-runtime 3.x, whose classes clash with the
// build's Paging 2.1.2): the members the app calls, carried by Paging 2. A PagingSource wraps a
// Paging 2 DataSource (Room's LimitOffsetDataSource); a Pager emits one PagingData per DataSource
// generation and a new one when that DataSource is invalidated; PagingDataAdapter shows a PagingData
// through Paging 2's PagedList and AsyncPagedListDiffer, so rows load as they are shown and unloaded
// rows are null placeholders.
package androidx.paging

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class PagingConfig(
    val pageSize: Int,
    val prefetchDistance: Int = pageSize,
    val enablePlaceholders: Boolean = true,
    val initialLoadSize: Int = pageSize * 3,
    val maxSize: Int = Int.MAX_VALUE
) {
    internal fun toPagedListConfig() = PagedList.Config.Builder()
        .setPageSize(pageSize)
        .setPrefetchDistance(prefetchDistance)
        .setEnablePlaceholders(enablePlaceholders)
        .setInitialLoadSizeHint(initialLoadSize)
        .setMaxSize(maxSize)
        .build()
}

class PagingSource<Key : Any, Value : Any> internal constructor(internal val dataSource: DataSource<Key, Value>) {
    val invalid: Boolean get() = dataSource.isInvalid
    fun registerInvalidatedCallback(onInvalidatedCallback: () -> Unit) =
        dataSource.addInvalidatedCallback { onInvalidatedCallback() }
}

fun <Key : Any, Value : Any> DataSource.Factory<Key, Value>.asPagingSourceFactory(): () -> PagingSource<Key, Value> =
    { PagingSource(create()) }

/** One generation of paged data: a DataSource whose rows are loaded when an adapter shows them. */
class PagingData<T : Any> internal constructor(internal val dataSource: DataSource<Any, T>, internal val config: PagingConfig) {
    internal fun toPagedList(): PagedList<T> = PagedList.Builder(dataSource, config.toPagedListConfig())
        .setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
        .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
        .build()
}

/** Each row is transformed as it is loaded, on the loading thread. */
fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> =
    PagingData(dataSource.map { runBlocking { transform(it) } }, config)

/** Keeps the latest PagingData for new collectors while [scope] lives. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    shareIn(scope, SharingStarted.Lazily, 1)

class Pager<Key : Any, Value : Any>(config: PagingConfig, pagingSourceFactory: () -> PagingSource<Key, Value>) {
    @Suppress("UNCHECKED_CAST")
    val flow: Flow<PagingData<Value>> = flow {
        while (true) {
            val source = pagingSourceFactory()
            val invalidated = CompletableDeferred<Unit>()
            source.registerInvalidatedCallback { invalidated.complete(Unit) }
            if (source.invalid) continue
            emit(PagingData(source.dataSource as DataSource<Any, Value>, config))
            invalidated.await()
        }
    }.flowOn(Dispatchers.IO) // Room checks a DataSource's validity by querying, never on the main thread
}

abstract class PagingDataAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<VH>() {

    private val differ = AsyncPagedListDiffer(this, diffCallback)

    /** Shows [pagingData]; its first rows are loaded off the main thread before it is shown. */
    suspend fun submitData(pagingData: PagingData<T>) {
        val list = withContext(Dispatchers.IO) { pagingData.toPagedList() }
        differ.submitList(list)
    }

    /** The row at [position], loading the rows around it; null while it is a placeholder. */
    protected fun getItem(position: Int): T? = differ.getItem(position)

    /** The row at [index] as loaded so far, without loading anything. */
    fun peek(index: Int): T? = differ.currentList?.get(index)

    /** The rows as loaded so far, null for placeholders. */
    fun snapshot(): List<T?> = differ.currentList?.toList() ?: emptyList()

    override fun getItemCount() = differ.itemCount
}
