package com.renvodor.playscore

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.utils.MimeType
import java.io.Serializable

/**
 * Directions for the actions in the main graph; the private constructor leaves the companion
 * factories as the only way to build them.
 */
public class NavigationMainDirections private constructor() {
    public companion object {
        public fun actionImportDocument(uri: Uri, mimetype: MimeType): NavDirections =
            ActionImportDocument(uri, mimetype)

        /**
         * A null resultKey is still stored in the Bundle under "resultKey", as a null string.
         */
        public fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
            ActionShowHelpOnStartup(resultKey)

        /**
         * Unlike the help action, this resultKey is required and never null.
         */
        public fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
            ActionAskForAnalyticsConsentOnStartup(resultKey)

        public fun actionCannotContactPlayStore(): NavDirections =
            ActionOnlyNavDirections(R.id.action_cannotContactPlayStore)

        public fun actionSoundFontLoadFailed(): NavDirections =
            ActionOnlyNavDirections(R.id.action_SoundFontLoadFailed)
    }

    private data class ActionImportDocument(
        public val uri: Uri,
        public val mimetype: MimeType,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_importDocument

        /**
         * A new Bundle is built on every read; the keys "uri" and "mimetype" must match the
         * destination's argument names.
         */
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                // android.net.Uri implements Parcelable, so the Parcelable branch is the one
                // taken.
                if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putParcelable("uri", this.uri as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
                    result.putSerializable("uri", this.uri as Serializable)
                } else {
                    throw UnsupportedOperationException(Uri::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // Whichever interface MimeType implements picks the branch; if it has neither,
                // reading arguments throws, not building the action.
                if (Parcelable::class.java.isAssignableFrom(MimeType::class.java)) {
                    result.putParcelable("mimetype", this.mimetype as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(MimeType::class.java)) {
                    result.putSerializable("mimetype", this.mimetype as Serializable)
                } else {
                    throw UnsupportedOperationException(MimeType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    private data class ActionShowHelpOnStartup(
        public val resultKey: String? = null,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_showHelpOnStartup

        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("resultKey", this.resultKey)
                return result
            }
    }

    private data class ActionAskForAnalyticsConsentOnStartup(
        public val resultKey: String,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_askForAnalyticsConsentOnStartup

        public override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("resultKey", this.resultKey)
                return result
            }
    }
}
