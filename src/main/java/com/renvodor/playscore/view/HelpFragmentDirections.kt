/*
 * Gives the help screen the shared global navigation actions. Each factory passes its arguments
 * unchanged to NavigationMainDirections and returns what that call builds, so these actions behave
 * the same as on other screens.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class HelpFragmentDirections private constructor() {
    companion object {
        /**
         * Here the mimetype is a nullable String, which is forwarded as is.
         */
        public fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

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
