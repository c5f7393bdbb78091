/*
 * Carries the two values a document-import dialog needs, a content Uri and a MimeType, to and from
 * a Bundle so they can travel as navigation arguments. toBundle writes each value under the keys
 * "uri" and "mimetype", and fromBundle reads the same keys back. The two methods must agree on
 * those key strings. Both values are required: fromBundle throws rather than return an instance
 * with a missing or null value.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.renvodor.playscore.utils.MimeType
import java.io.Serializable

data class ImportDocumentDialogFragmentArgs(
    val uri: Uri,
    val mimetype: MimeType
) : NavArgs {
    /**
     * The suppression covers the casts to Parcelable and Serializable, which are only reached
     * after isAssignableFrom confirms that the declared type implements that interface.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked before Serializable, so a type implementing both is stored with
        // putParcelable. android.net.Uri implements Parcelable, so this is the branch taken for
        // uri.
        if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putParcelable("uri", this.uri as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putSerializable("uri", this.uri as Serializable)
        } else {
            throw UnsupportedOperationException(
                    Uri::class.java.name + " must implement Parcelable or Serializable or must"
                            + " be an Enum.")
        }
        // MimeType gets the same choice: its declared class picks the put method, and the
        // exception below is thrown only if it implements neither interface.
        if (Parcelable::class.java.isAssignableFrom(MimeType::class.java)) {
            result.putParcelable("mimetype", this.mimetype as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MimeType::class.java)) {
            result.putSerializable("mimetype", this.mimetype as Serializable)
        } else {
            throw UnsupportedOperationException(
                    MimeType::class.java.name + " must implement Parcelable or Serializable or"
                            + " must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImportDocumentDialogFragmentArgs {
            // Setting the class loader lets parcelled values be rebuilt with classes visible to
            // this app, not only framework classes.
            bundle.classLoader = ImportDocumentDialogFragmentArgs::class.java.classLoader
            val __uri : Uri?
            if (bundle.containsKey("uri")) {
                if (Parcelable::class.java.isAssignableFrom(Uri::class.java) ||
                        Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                    // The untyped get returns whatever was stored under the key, and the cast to
                    // Uri? throws ClassCastException if that is some other type.
                    __uri = bundle.get("uri") as Uri?
                } else {
                    throw UnsupportedOperationException(Uri::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected separately from a missing key,
                // so the two cases give different messages.
                if (__uri == null) {
                    throw IllegalArgumentException(
                            "Argument \"uri\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException(
                        "Required argument \"uri\" is missing and does not have an android:defaultValue")
            }
            // mimetype follows the same steps as uri: a missing key or a null value both throw
            // IllegalArgumentException before any instance is built.
            val __mimetype: MimeType?
            if (bundle.containsKey("mimetype")) {
                if (Parcelable::class.java.isAssignableFrom(MimeType::class.java) ||
                        Serializable::class.java.isAssignableFrom(MimeType::class.java)) {
                    __mimetype = bundle.get("mimetype") as MimeType?
                } else {
                    throw UnsupportedOperationException(MimeType::class.java.name + " must" +
                            " implement Parcelable or Serializable or must be an Enum.")
                }
                if (__mimetype == null) {
                    throw IllegalArgumentException("Argument \"mimetype\" is marked as non-null" +
                            " but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException(
                        "Required argument \"mimetype\" is missing and does not" +
                                " have an android:defaultValue")
            }
            // Both locals are smart-cast to non-null here because every null path above throws.
            return ImportDocumentDialogFragmentArgs(__uri,
                    __mimetype)
        }
    }
}
