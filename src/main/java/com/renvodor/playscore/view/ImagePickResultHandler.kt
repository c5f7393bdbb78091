/*
 * Handles an image picker result by launching the document pick coroutine with the returned URI.
 */
package com.renvodor.playscore.view

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.ui.tasks.documentPickCoroutine
import kotlinx.coroutines.launch

object ImagePickResultHandler : (Context, DocumentFragment, Intent?) -> Unit {
    override fun invoke(context: Context, fragment: DocumentFragment, data: Intent?) {
        if (data != null) {
            // A non-null intent without a data URI throws NullPointerException.
            val uri = data.data!!
            // The view lifecycle scope cancels this work when the fragment's view is destroyed.
            fragment.viewLifecycleOwner.lifecycleScope.launch { documentPickCoroutine(fragment, uri) }
        }
    }
}
