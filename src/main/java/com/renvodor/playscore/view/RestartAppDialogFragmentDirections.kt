/*
 * Builds the navigation directions used from the restart dialog. The private constructor means no
 * instance can be made, so callers use only the companion functions, and each of those forwards
 * its arguments unchanged to NavigationMainDirections.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class RestartAppDialogFragmentDirections private constructor() {
    companion object {
        fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

        /**
         * Callers may leave out resultKey, which then defaults to null; the analytics consent
         * action below has no default and needs a non-null key.
         */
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
