/*
 * Formats the stats' count and file size with a string resource and writes the result into the
 * main fragment's items_count text view.
 */
package com.renvodor.playscore.view

import android.widget.TextView
import app.model.document.DocumentRepository
import com.renvodor.playscore.R

class FilteredCountUpdater(private val fragment: MainFragment) {

    suspend operator fun invoke(stats: DocumentRepository.DocumentStats) {
        val visibleItemsCount = fragment.view!!.findViewById<TextView>(R.id.items_count)
        visibleItemsCount.text = fragment.getString(
            R.string.fragment_main_items_filtered_count,
            stats.count,
            stats.filesize
        )
    }
}
