/*
 * Converts the one required documentId argument between a Bundle and a typed object. toBundle
 * stores it under the "documentId" key and fromBundle reads it back from that same key, so both
 * methods must use the same key string.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class ExportDocumentDialogFragmentArgs(
    val documentId: String,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("documentId", this.documentId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExportDocumentDialogFragmentArgs {
            // Sets the class loader before any read, so values in the bundle resolve against this
            // app's classes.
            bundle.classLoader = ExportDocumentDialogFragmentArgs::class.java.classLoader
            val __documentId : String?
            if (bundle.containsKey("documentId")) {
                __documentId = bundle.getString("documentId")
                // A key that is present but holds null fails here too, so a caller cannot get past
                // the non-null rule by putting an explicit null.
                if (__documentId == null) {
                    throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
            }
            return ExportDocumentDialogFragmentArgs(__documentId)
        }
    }
}
