/*
 * Makes the app-wide navigation actions reachable from this dialog's directions class by
 * delegating each call, with its arguments unchanged, to NavigationMainDirections. It adds no
 * actions and has no instances.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class DeleteDocumentsDialogFragmentDirections private constructor() {
  companion object {
    fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    /**
     * Unlike the help action, this action requires resultKey and does not accept null.
     */
    fun actionAskForAnalyticsConsentOnStartup(resultKey: String):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}
