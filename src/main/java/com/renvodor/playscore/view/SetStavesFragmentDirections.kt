/*
 * Provides navigation actions from this fragment. Two are local: a plain done action, and an
 * action that carries a subscription Reason. The rest are shared actions forwarded to
 * NavigationMainDirections. The private constructor leaves the companion functions as the only
 * entry points, and callers see only NavDirections, never the private data class.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.MimeType
import java.io.Serializable

class SetStavesFragmentDirections private constructor() {
    /**
     * Holds the Reason and puts it into the bundle under the key reason when getArguments is
     * called; as a data class, two instances with equal reasons compare equal.
     */
    private data class ActionTransposeWithoutSubscription(val reason: BuyASubscriptionDialogFragment.Companion.Reason): NavDirections {
        override fun getActionId() = R.id.action_transposeWithoutSubscription
        override fun getArguments(): Bundle {
            val result = Bundle()

            // The type is tested at run time, first Parcelable and then Serializable; an enum
            // Reason that is not Parcelable would reach the Serializable branch, since Java enums
            // are Serializable.
            if (Parcelable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
                result.putParcelable("reason", this.reason as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
                result.putSerializable("reason", this.reason as Serializable)
            } else {
                // Reached only when Reason is neither Parcelable nor Serializable, so this fails
                // when the arguments are built, not at compile time.
                throw UnsupportedOperationException(BuyASubscriptionDialogFragment.Companion.Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    companion object {
        /**
         * The action carries no arguments, so the generic ActionOnlyNavDirections is enough.
         */
        fun actionClickDone() : NavDirections =
            ActionOnlyNavDirections(R.id.action_clickDone)

        fun actionTransposeWithoutSubscription(
            reason: BuyASubscriptionDialogFragment.Companion.Reason
        ) : NavDirections = ActionTransposeWithoutSubscription(reason)

        /**
         * Unlike the other direction classes in this package, this one takes a MimeType rather
         * than a nullable String.
         */
        fun actionImportDocument(uri: Uri, mimetype: MimeType): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

        fun actionShowHelpOnStartup(
            resultKey: String? = null
        ): NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        fun actionAskForAnalyticsConsentOnStartup(
            resultKey: String
        ): NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        fun actionCannotContactPlayStore(): NavDirections = NavigationMainDirections.actionCannotContactPlayStore()

        fun actionSoundFontLoadFailed(): NavDirections = NavigationMainDirections.actionSoundFontLoadFailed()
    }
}
