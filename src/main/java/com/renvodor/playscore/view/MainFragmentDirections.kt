package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.MimeType

class MainFragmentDirections private constructor() {
  /**
   * Each private class pairs one action ID with its arguments; callers only get them as
   * NavDirections through the companion factories.
   */
  private data class ActionClickDocument(
    val documentId: String,
    val isPdf: Boolean,
    val autoplay: Boolean = false,
    val scrollToPosition: Int = 0,
    val isSinglePagePdf: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_clickDocument

    /**
     * A new Bundle is built on every read. Defaults are written too, so every key is always
     * present for the destination.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // These keys must match the argument names the destination reads; renaming one side alone
        // breaks the lookup.
        result.putString("documentId", this.documentId)
        result.putBoolean("isPdf", this.isPdf)
        result.putBoolean("autoplay", this.autoplay)
        result.putInt("scrollToPosition", this.scrollToPosition)
        result.putBoolean("isSinglePagePdf", this.isSinglePagePdf)
        return result
      }
  }

  private data class ActionClickHelp(
    val resultKey: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_clickHelp

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  /**
   * When the caller passes nothing, pageIndexToReplace is -1 and hideToolbar is true, and both are
   * still written into the Bundle.
   */
  private data class ActionClickCameraFromMain(
    val documentId: String? = null,
    val pageIdToReplace: String? = null,
    val hideToolbar: Boolean = true,
    val pageIndexToReplace: Int = -1
  ) : NavDirections {
    override val actionId: Int = R.id.action_clickCameraFromMain

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null string is stored as a null value under its key, so the key still exists.
        result.putString("documentId", this.documentId)
        result.putString("pageIdToReplace", this.pageIdToReplace)
        result.putBoolean("hideToolbar", this.hideToolbar)
        result.putInt("pageIndexToReplace", this.pageIndexToReplace)
        return result
      }
  }

  private data class ActionDeleteDocuments(
    val documentIds: Array<String>,
    val lockedDocumentIds: Array<String>,
    val resultKey: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_deleteDocuments

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putStringArray("documentIds", this.documentIds)
        result.putStringArray("lockedDocumentIds", this.lockedDocumentIds)
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  private data class ActionAskForAnalyticsConsent(
    val resultKey: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_askForAnalyticsConsent

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  companion object {
    fun actionClickDocument(
      documentId: String,
      isPdf: Boolean,
      autoplay: Boolean = false,
      scrollToPosition: Int = 0,
      isSinglePagePdf: Boolean = false
    ): NavDirections = ActionClickDocument(documentId, isPdf, autoplay, scrollToPosition,
        isSinglePagePdf)

    /**
     * These actions take no arguments, so ActionOnlyNavDirections carries just the ID with an
     * empty Bundle.
     */
    fun actionClickAbout(): NavDirections = ActionOnlyNavDirections(R.id.action_clickAbout)

    fun actionClickHelp(resultKey: String? = null): NavDirections = ActionClickHelp(resultKey)

    fun actionClickStore(): NavDirections = ActionOnlyNavDirections(R.id.action_clickStore)

    fun actionClickCameraFromMain(
      documentId: String? = null,
      pageIdToReplace: String? = null,
      hideToolbar: Boolean = true,
      pageIndexToReplace: Int = -1
    ): NavDirections = ActionClickCameraFromMain(documentId, pageIdToReplace, hideToolbar,
        pageIndexToReplace)

    fun actionDeleteDocuments(
      documentIds: Array<String>,
      lockedDocumentIds: Array<String>,
      resultKey: String
    ): NavDirections = ActionDeleteDocuments(documentIds, lockedDocumentIds, resultKey)

    fun actionAskForAnalyticsConsent(resultKey: String): NavDirections =
        ActionAskForAnalyticsConsent(resultKey)

    /**
     * Global actions are forwarded to NavigationMainDirections instead of being defined again, so
     * their IDs and arguments stay the same as in other fragments.
     */
    fun actionImportDocument(
      uri: Uri,
      mimetype: MimeType
    ): NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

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
