/*
 * Builds the NavDirections for the main graph's global actions. Each companion factory either
 * wraps its arguments in a private data class or returns an ActionOnlyNavDirections when there are
 * none. Each data class gives the action id through getActionId and packs its fields into a fresh
 * Bundle under fixed keys through getArguments. The destination must read the values back under
 * those same keys. Callers see only the NavDirections interface, and as data classes, two
 * directions with equal arguments compare equal.
 */
package com.renvodor.playscore

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import java.io.Serializable

public class NavigationMainDirections private constructor() {
    public companion object {
        public fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
            ActionImportDocument(uri, mimetype)

        /**
         * resultKey may be omitted, and the default null is still written into the Bundle under
         * "resultKey".
         */
        public fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
            ActionShowHelpOnStartup(resultKey)

        public fun actionAskForAnalyticsConsentOnStartup(resultKey: String?): NavDirections =
            ActionAskForAnalyticsConsentOnStartup(resultKey)

        public fun actionImportImageTooSmall(resultKey: String?, hideToolbar: Boolean): NavDirections =
            ActionImportImageTooSmall(resultKey, hideToolbar)

        public fun actionNeedSubscription(reason: Reason, resultKey: String?): NavDirections =
            ActionNeedSubscription(reason, resultKey)

        /**
         * No arguments are needed, so the plain ActionOnlyNavDirections carries only the action
         * id.
         */
        public fun actionCannotContactPlayStore(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cannotContactPlayStore)

        public fun actionSoundFontLoadFailed(): NavDirections =
            ActionOnlyNavDirections(R.id.action_SoundFontLoadFailed)
    }

    private data class ActionImportDocument(
        public val uri: Uri,
        public val mimetype: String?,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_importDocument

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Android's Uri implements Parcelable, so the uri is stored with putParcelable;
                // the other branches apply only to a type that is neither Parcelable nor
                // Serializable.
                if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putParcelable("uri", this.uri as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putSerializable("uri", this.uri as Serializable)
                } else {
                    throw UnsupportedOperationException(Uri::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A null mimetype is still written under the key as a null string rather than left
                // out.
                result.putString("mimetype", this.mimetype)
                return result
            }
    }

    private data class ActionShowHelpOnStartup(
        public val resultKey: String? = null,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_showHelpOnStartup

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("resultKey", this.resultKey)
                return result
            }
    }

    private data class ActionAskForAnalyticsConsentOnStartup(
        public val resultKey: String?,
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_askForAnalyticsConsentOnStartup

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("resultKey", this.resultKey)
                return result
            }
    }

    private data class ActionImportImageTooSmall(val resultKey: String?, val hideToolbar: Boolean) : NavDirections {
        override fun getActionId(): Int = R.id.action_ImportImageTooSmall

        /**
         * hideToolbar goes in as a primitive boolean, so unlike the string keys it can never be
         * null.
         */
        override fun getArguments(): Bundle =
            Bundle().apply { putString("resultKey", resultKey); putBoolean("hideToolbar", hideToolbar) }
    }

    private data class ActionNeedSubscription(val reason: Reason, val resultKey: String?) : NavDirections {
        override fun getActionId(): Int = R.id.action_needSubscription

        /**
         * putSerializable requires Reason to be Serializable; the destination reads it back under
         * "reason".
         */
        override fun getArguments(): Bundle =
            Bundle().apply { putSerializable("reason", reason); putString("resultKey", resultKey) }
    }
}
