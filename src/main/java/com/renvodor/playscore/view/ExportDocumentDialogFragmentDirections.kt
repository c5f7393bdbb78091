/*
 * Builds the NavDirections objects used to leave the export dialog. The one local action wraps a
 * subscription Reason into a bundle, and the other factories pass their arguments unchanged to
 * NavigationMainDirections. That lets this screen reach the shared global destinations with the
 * same values as everywhere else.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.MimeType
import com.renvodor.playscore.view.BuyASubscriptionDialogFragment.Companion.Reason
import java.io.Serializable

/**
 * The private constructor means this class is only used through its companion object.
 */
class ExportDocumentDialogFragmentDirections private constructor() {
    /**
     * Pairs R.id.action_ExportWithoutSubscription with the Reason that should be passed to the
     * subscription dialog.
     */
    private data class ActionExportWithoutSubscription(
        val reason: BuyASubscriptionDialogFragment.Companion.Reason,
    ) : NavDirections {
        override val actionId: Int
            get() = R.id.action_ExportWithoutSubscription

        /**
         * The branch is picked by checking the Reason class, not the instance, so every call for
         * that type takes the same path. A Kotlin enum is Serializable through java.lang.Enum, so
         * it takes the second branch.
         */
        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                    result.putParcelable("reason", this.reason as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                    result.putSerializable("reason", this.reason as Serializable)
                } else {
                    // Only reached when Reason is neither Parcelable nor Serializable, so it fails
                    // on the first read of arguments.
                    throw UnsupportedOperationException(Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        public fun actionExportWithoutSubscription(reason: BuyASubscriptionDialogFragment.Companion.Reason):
                NavDirections = ActionExportWithoutSubscription(reason)

        /**
         * The mimetype is typed MimeType here and is forwarded as given.
         */
        public fun actionImportDocument(uri: Uri, mimetype: MimeType): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

        /**
         * A null resultKey is passed through, and the help screen treats it as "no result key".
         */
        public fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
            NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        public fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
            NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        public fun actionCannotContactPlayStore(): NavDirections =
            NavigationMainDirections.actionCannotContactPlayStore()

        public fun actionSoundFontLoadFailed(): NavDirections =
            NavigationMainDirections.actionSoundFontLoadFailed()
    }
}
