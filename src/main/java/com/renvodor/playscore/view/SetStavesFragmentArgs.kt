/*
 * Moves two navigation arguments, a document id and a writeable flag, into and out of a Bundle.
 * toBundle writes both under fixed keys and fromBundle reads them back by the same keys, so the
 * key strings must match in both directions.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class SetStavesFragmentArgs(
    val documentId: String,
    val isWriteable: Boolean
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("documentId", this.documentId)
        result.putBoolean("isWriteable", this.isWriteable)
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        fun fromBundle(bundle: Bundle): SetStavesFragmentArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = SetStavesFragmentArgs::class.java.classLoader
            val __documentId : String?
            if (bundle.containsKey("documentId")) {
                __documentId = bundle.getString("documentId")
                // A key that is present but holds null is rejected just like a missing key,
                // because documentId is declared non-null.
                if (__documentId == null) {
                    throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
            }
            val __isWriteable : Boolean
            // containsKey is checked first because getBoolean returns false for a missing key, and
            // that would look the same as a stored false.
            if (bundle.containsKey("isWriteable")) {
                __isWriteable = bundle.getBoolean("isWriteable")
            } else {
                throw IllegalArgumentException("Required argument \"isWriteable\" is missing and does not have an android:defaultValue")
            }
            return SetStavesFragmentArgs(__documentId, __isWriteable)
        }
    }
}
