/*
 * Builds a chooser intent for picking JPEG or PNG content, with a localized chooser title.
 */
package com.renvodor.playscore.view

import android.content.Context
import android.content.Intent
import com.renvodor.playscore.R

object ImagePickerIntentFactory : (Context, DocumentFragment) -> Intent {
    override fun invoke(context: Context, fragment: DocumentFragment): Intent = run {
        Intent(Intent.ACTION_GET_CONTENT).also {
            // The wildcard type lets any content provider answer, while EXTRA_MIME_TYPES on the
            // next call narrows the choice to JPEG and PNG.
            it.type = "*/*"
            it.putExtra(
                Intent.EXTRA_MIME_TYPES,
                arrayOf("image/jpeg", "image/png")
            )
        }.let { baseIntent ->
            Intent.createChooser(
                baseIntent,
                context.getString(R.string.chooser_select_image),
            )
        }
    }
}
