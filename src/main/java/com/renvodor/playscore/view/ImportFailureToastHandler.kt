/*
 * Shows a long toast reporting a failed media import; the fragment and request code are ignored.
 */
package com.renvodor.playscore.view

import android.content.Context
import android.widget.Toast
import com.renvodor.playscore.R

object ImportFailureToastHandler : (Context, DocumentFragment, Int?) -> Unit {
    override fun invoke(context: Context, fragment: DocumentFragment, requestCode: Int?) {
        Toast.makeText(
            context,
            R.string.toast_failed_to_import_media,
            Toast.LENGTH_LONG
        ).show()
    }
}
