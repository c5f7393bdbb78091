/*
 * Gives the image-too-small dialog the shared global navigation actions. Each factory passes its
 * arguments unchanged to NavigationMainDirections, so moving from this dialog uses the same
 * destinations and arguments as the rest of the app.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class ImageTooSmallDialogFragmentDirections private constructor() {
    companion object {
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
