/*
 * Builds the NavDirections for navigation actions started from the About screen. Each companion
 * factory does one of three things: it wraps a bare action id, forwards a global action to
 * NavigationMainDirections, or creates a private data class. Those data classes carry an optional
 * resultKey in the arguments Bundle. The consent dialog later passes this resultKey to setResult
 * when it reports the user's choice.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R

class AboutFragmentDirections private constructor() {
  companion object {
    public fun actionClickSeeLicenses(): NavDirections =
        ActionOnlyNavDirections(R.id.action_clickSeeLicenses)

    public fun actionAskForAnalyticsConsent(resultKey: String?): NavDirections =
        ActionAskForAnalyticsConsent(resultKey = resultKey)

    public fun actionRestartApp(resultKey: String?): NavDirections =
        ActionRestartApp(resultKey = resultKey)

    public fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    /**
     * Unlike the other resultKey factories, this one lets callers omit the key, and it then
     * defaults to null.
     */
    public fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    public fun actionAskForAnalyticsConsentOnStartup(resultKey: String?): NavDirections =
        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    public fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    public fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }

  /**
   * As a data class, two instances with the same resultKey compare equal.
   */
  private data class ActionAskForAnalyticsConsent(
    val resultKey: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_askForAnalyticsConsent

    override fun getArguments(): Bundle {
      val result = Bundle()
      // A null resultKey is stored as null under the same argument name that the destination reads
      // back through navArgs.
      result.putString("resultKey", this.resultKey)
      return result
    }
  }

  private data class ActionRestartApp(
    val resultKey: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_restartApp

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("resultKey", this.resultKey)
      return result
    }
  }
}
