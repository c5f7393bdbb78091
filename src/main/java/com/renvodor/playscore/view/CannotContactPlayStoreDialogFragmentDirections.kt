/*
 * Gives this fragment access to the app-wide navigation actions. Every factory passes its
 * arguments unchanged to NavigationMainDirections and returns the NavDirections it builds, so the
 * class defines no action of its own.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

/**
 * The private constructor leaves only the companion factories usable.
 */
class CannotContactPlayStoreDialogFragmentDirections private constructor() {
  companion object {
    fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}
