/*
 * Saves the composer field of the document's metadata after each edit of a text field, running the
 * update in the fragment's view lifecycle scope.
 */
package com.renvodor.playscore.view

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class NameTextWatcher(private val fragment: DocumentFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            // Empty or whitespace-only text clears the composer by passing null.
            val newName = if (s.isNullOrBlank()) null else s.toString()
            // A false result throws IllegalStateException inside the launched coroutine, with a
            // message saying the document was not writeable.
            check(
                fragment.mainViewModel.updateMetadataComposer(
                    fragment.stateOwner.documentId,
                    newName
                )
            ) { "Document was not writeable" }
        }
    }
}
