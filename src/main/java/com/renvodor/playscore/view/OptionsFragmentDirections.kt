/*
 * Builds the navigation directions used when leaving the options screen. The one local action,
 * actionNeedSubscription, carries a subscription reason in a Bundle. Every other factory forwards
 * to NavigationMainDirections, so those shared actions build their arguments in one place. The
 * private constructor leaves the companion factories as the only entry point, and each returns a
 * NavDirections that a NavController reads through getActionId and getArguments.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import java.io.Serializable

class OptionsFragmentDirections private constructor() {
  /**
   * Being a data class, two instances holding the same reason are equal.
   */
  private data class ActionNeedSubscription(
    val reason: BuyASubscriptionDialogFragment.Companion.Reason
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_needSubscription

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The argument type is tested at runtime, and Parcelable is checked before Serializable. An
      // enum class implements Serializable, so it takes the second branch.
      if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
        // The receiving side must read the value back under the key "reason".
        result.putParcelable("reason", this.reason as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Reason::class.java)) {
        result.putSerializable("reason", this.reason as Serializable)
      } else {
        // This branch is reached only if Reason implements neither interface, and it fails when
        // the arguments are read, not when the directions are created.
        throw UnsupportedOperationException(Reason::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionNeedSubscription(reason: Reason): NavDirections =
        ActionNeedSubscription(reason)

    fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null):
        NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}
