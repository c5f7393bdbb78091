/*
 * Exposes the app-wide navigation actions under this fragment's directions class. Each factory
 * delegates to NavigationMainDirections with the same arguments, and the class itself cannot be
 * instantiated.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class ChoosePagesFragmentDirections private constructor() {
  companion object {
    fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    /**
     * resultKey may be left out, in which case null is forwarded.
     */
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
