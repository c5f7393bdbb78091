/*
 * Lists the navigation actions that can be taken from the store item dialog. Each one passes its
 * arguments unchanged to NavigationMainDirections, and the private constructor means callers can
 * only use the companion functions.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class StoreItemDialogFragmentDirections private constructor() {
    companion object {
        fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
                NavigationMainDirections.actionImportDocument(uri, mimetype)

        /**
         * resultKey defaults to null and may be omitted here, whereas the consent action below
         * requires one.
         */
        fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
                NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
                NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        fun actionCannotContactPlayStore(): NavDirections =
            NavigationMainDirections.actionCannotContactPlayStore()

        fun actionSoundFontLoadFailed(): NavDirections =
            NavigationMainDirections.actionSoundFontLoadFailed()
    }
}
