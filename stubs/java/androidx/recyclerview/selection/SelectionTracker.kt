// Stand-in for androidx.recyclerview:recyclerview-selection (not served): the members the app calls.
// A long press on an item selects it; while anything is selected, a tap on an item toggles it. Every
// change is shown to the adapter as a "Selection-Changed" item payload and told to the observers.
package androidx.recyclerview.selection

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

abstract class ItemDetailsLookup<K> {
    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int
        abstract fun getSelectionKey(): K?
    }

    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?
}

abstract class ItemKeyProvider<K>(private val scope: Int) {
    abstract fun getKey(position: Int): K?
    abstract fun getPosition(key: K): Int

    companion object {
        const val SCOPE_MAPPED = 0
    }
}

/** Saves and restores a selection of String keys. */
class StorageStrategy<K> private constructor() {
    internal fun asBundle(selection: Selection<K>) =
        Bundle().apply { putStringArrayList(KEYS, ArrayList(selection.map { it.toString() })) }

    @Suppress("UNCHECKED_CAST")
    internal fun asSelection(bundle: Bundle): Collection<K> = bundle.getStringArrayList(KEYS).orEmpty() as Collection<K>

    companion object {
        private const val KEYS = "keys"

        // Only String storage exists in this stub, which is why asSelection can cast the saved
        // strings straight to K; the library also offers Long and Parcelable storage.
        @JvmStatic
        fun createStringStorage() = StorageStrategy<String>()
    }
}

object SelectionPredicates {
    @JvmStatic
    fun <K> createSelectAnything() = object : SelectionTracker.SelectionPredicate<K>() {
        override fun canSetStateForKey(key: K, nextState: Boolean) = true
    }
}

class Selection<K> internal constructor(internal val keys: MutableSet<K> = LinkedHashSet()) : Iterable<K> {
    fun size() = keys.size
    val isEmpty get() = keys.isEmpty()
    override fun iterator() = keys.toList().iterator()
}

class SelectionTracker<K> private constructor(
    private val selectionId: String,
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val storage: StorageStrategy<K>,
    private val predicate: SelectionPredicate<K>
) {
    /**
     * This stub's observer lacks onItemStateChanged and onSelectionRefresh, which the library's
     * SelectionObserver also has, so observers here learn of a change only through
     * onSelectionChanged, with no key or new state.
     */
    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() {}
        open fun onSelectionRestored() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean
    }

    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        private val storage: StorageStrategy<K>
    ) {
        private var predicate: SelectionPredicate<K> = SelectionPredicates.createSelectAnything()
        fun withSelectionPredicate(predicate: SelectionPredicate<K>) = apply { this.predicate = predicate }
        fun build() = SelectionTracker(selectionId, recyclerView, keyProvider, detailsLookup, storage, predicate)
    }

    val selection = Selection<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    /**
     * Only long press and single tap are turned into selection changes here, while the library
     * also extends a selection by dragging after a long press and supports mouse and band
     * selection.
     */
    private val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            keyAt(e)?.let { setState(it, true) }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val key = keyAt(e) ?: return false
            if (!hasSelection()) return false
            setState(key, key !in selection.keys)
            return true
        }
    })

    init {
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            // While something is selected, taps on items belong to the selection, not to the items.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestures.onTouchEvent(e)
                return hasSelection() && e.actionMasked == MotionEvent.ACTION_DOWN && keyAt(e) != null
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                gestures.onTouchEvent(e)
            }
        })
    }

    private fun keyAt(e: MotionEvent) = detailsLookup.getItemDetails(e)?.getSelectionKey()

    fun hasSelection() = !selection.isEmpty

    fun isSelected(key: K?) = key != null && key in selection.keys

    fun addObserver(observer: SelectionObserver<K>) {
        observers += observer
    }

    fun clearSelection(): Boolean {
        if (!hasSelection()) return false
        val keys = selection.keys.toList()
        selection.keys.clear()
        keys.forEach { itemChanged(it) }
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    private fun setState(key: K, selected: Boolean): Boolean {
        if (selected == (key in selection.keys) || !predicate.canSetStateForKey(key, selected)) return false
        if (selected) selection.keys += key else selection.keys -= key
        itemChanged(key)
        observers.forEach { it.onSelectionChanged() }
        return true
    }

    private fun itemChanged(key: K) {
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position, SELECTION_CHANGED_MARKER)
    }

    fun onSaveInstanceState(state: Bundle) {
        if (hasSelection()) state.putBundle(EXTRA_SELECTION_PREFIX + selectionId, storage.asBundle(selection))
    }

    fun onRestoreInstanceState(state: Bundle?) {
        val saved = state?.getBundle(EXTRA_SELECTION_PREFIX + selectionId) ?: return
        selection.keys += storage.asSelection(saved)
        selection.keys.forEach { itemChanged(it) }
        observers.forEach { it.onSelectionRestored() }
    }

    companion object {
        const val SELECTION_CHANGED_MARKER = "Selection-Changed"
        private const val EXTRA_SELECTION_PREFIX = "androidx.recyclerview.selection:"
    }
}
