/*
 * Builds the NavDirections objects for the navigation actions that leave the document screen. Each
 * factory in the companion returns one of three things: a plain ActionOnlyNavDirections, a private
 * data class that packs its properties into a Bundle, or the matching object from
 * NavigationMainDirections. A NavController reads getActionId and getArguments from the result.
 * For that reason, every Bundle key here must match an argument name declared for the target
 * destination. Data classes make two directions with equal arguments compare equal.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import java.io.Serializable

/**
 * The private constructor blocks instances, so callers reach everything through the companion.
 */
class DocumentFragmentDirections private constructor() {
  companion object {
    /**
     * This action takes no arguments, so the directions carry an empty Bundle.
     */
    fun actionClickChoosePages(): NavDirections =
        ActionOnlyNavDirections(R.id.action_clickChoosePages)

    fun actionClickCropMask(documentId: String, pageIndex: Int):
        NavDirections = ActionClickCropMask(documentId, pageIndex)

    fun actionClickSetStaves(documentId: String, isWriteable: Boolean):
        NavDirections = ActionClickSetStaves(documentId, isWriteable)

    /**
     * Callers may omit the last three arguments. The defaults (null, true, -1) repeat those on the
     * data class and are written to the Bundle as they stand.
     */
    fun actionClickCameraFromDocuments(
      documentId: String?,
      pageIdToReplace: String? = null,
      hideToolbar: Boolean = true,
      pageIndexToReplace: Int = -1
    ): NavDirections = ActionClickCameraFromDocuments(documentId, pageIdToReplace,
        hideToolbar, pageIndexToReplace)

    fun actionClickOptions(documentId: String): NavDirections =
      ActionClickOptions(documentId)

    fun actionClickExport(documentId: String): NavDirections =
        ActionClickExport(documentId)

    fun actionClickPdfPages(documentId: String, deleteOnCancel: Boolean = false):
        NavDirections = ActionClickPdfPages(documentId, deleteOnCancel)

    fun actionNeedSubscription(reason: Reason): NavDirections =
        ActionNeedSubscription(reason)

    fun actionImportImageTooSmall(resultKey: String? = null, hideToolbar: Boolean = false):
        NavDirections = ActionImportImageTooSmall(resultKey, hideToolbar)

    /**
     * This and the factories below it delegate to the main-graph directions, so their action ids
     * and keys are defined there, not here.
     */
    fun actionImportDocument(uri: Uri, mimetype: String?):
        NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null):
        NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }

  private data class ActionClickCropMask(
    val documentId: String,
    val pageIndex: Int
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickCropMask

    /**
     * Both values are always written, so the destination finds both keys on every navigation.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      result.putInt("pageIndex", this.pageIndex)
      return result
    }
  }

  private data class ActionClickSetStaves(
    val documentId: String,
    val isWriteable: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickSetStaves

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      result.putBoolean("isWriteable", this.isWriteable)
      return result
    }
  }

  private data class ActionClickCameraFromDocuments(
    val documentId: String?,
    val pageIdToReplace: String? = null,
    val hideToolbar: Boolean = true,
    val pageIndexToReplace: Int = -1
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickCameraFromDocuments

    /**
     * All four keys are written even at their default values. A null documentId or pageIdToReplace
     * is stored as a null entry, so the key is still present.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      result.putString("pageIdToReplace", this.pageIdToReplace)
      result.putBoolean("hideToolbar", this.hideToolbar)
      result.putInt("pageIndexToReplace", this.pageIndexToReplace)
      return result
    }
  }

  private data class ActionClickOptions(
    val documentId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickOptions

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      return result
    }
  }

  private data class ActionClickExport(
    val documentId: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickExport

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      return result
    }
  }

  private data class ActionClickPdfPages(
    val documentId: String,
    val deleteOnCancel: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickPdfPages

    /**
     * deleteOnCancel is written even when it keeps its false default, so the key is always
     * present.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      result.putBoolean("deleteOnCancel", this.deleteOnCancel)
      return result
    }
  }

  private data class ActionNeedSubscription(
    val reason: Reason
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_needSubscription

    /**
     * The type is chosen by inspecting the Reason class, not the instance, so every call takes the
     * same branch. If Reason is an enum, java.lang.Enum implements Serializable, so the second
     * branch is used. A Reason that implements neither interface fails here, when the arguments
     * are read, not when the directions object is built.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
        result.putParcelable("reason", this.reason as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Reason::class.java)) {
        result.putSerializable("reason", this.reason as Serializable)
      } else {
        throw UnsupportedOperationException(Reason::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionImportImageTooSmall(
    val resultKey: String? = null,
    val hideToolbar: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_ImportImageTooSmall

    /**
     * A null resultKey (the default) is stored as a null entry under the key, and hideToolbar
     * defaults to false, unlike the camera action's default of true.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("resultKey", this.resultKey)
      result.putBoolean("hideToolbar", this.hideToolbar)
      return result
    }
  }
}
