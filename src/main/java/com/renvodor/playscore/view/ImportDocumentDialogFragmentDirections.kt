/*
 * Builds the NavDirections objects that an import dialog uses to move to its next destination.
 * Each private data class pairs a navigation action id from R.id with a getArguments method that
 * writes its fields into a fresh Bundle under fixed string keys. The destination must read those
 * same keys. The companion's factory functions are the only way to create these actions, because
 * the classes and the outer constructor are private. Defaults on the factory parameters repeat the
 * defaults on the data class fields.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.MimeType
import java.io.Serializable

/**
 * The private constructor prevents instances, so callers use only the companion functions.
 */
class ImportDocumentDialogFragmentDirections private constructor() {
    /**
     * Every field, defaults included, is written to the Bundle, so the destination always receives
     * all five keys. For example, actionDocumentImported("x", true) yields autoplay=false,
     * scrollToPosition=0 and isSinglePagePdf=false.
     */
    private data class ActionDocumentImported(
        val documentId: String,
        val isPdf: Boolean,
        val autoplay: Boolean = false,
        val scrollToPosition: Int = 0,
        val isSinglePagePdf: Boolean = false
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("documentId", this.documentId)
            result.putBoolean("isPdf", this.isPdf)
            result.putBoolean("autoplay", this.autoplay)
            result.putInt("scrollToPosition", this.scrollToPosition)
            result.putBoolean("isSinglePagePdf", this.isSinglePagePdf)
            return result
        }

        override fun getActionId(): Int = R.id.action_documentImported
    }

    /**
     * Carries a document id and a deleteOnCancel flag that defaults to false. Both keys are always
     * written.
     */
    private data class ActionPdfDocumentImported(
        val documentId: String,
        val deleteOnCancel: Boolean = false
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("documentId", this.documentId)
            result.putBoolean("deleteOnCancel", this.deleteOnCancel)
            return result
        }

        override fun getActionId(): Int = R.id.action_pdfDocumentImported
    }

    private data class ActionImportPdfOrImageWithoutSubscription(
        val reason: BuyASubscriptionDialogFragment.Companion.Reason
    ) : NavDirections {
        /**
         * The declared class of Reason decides between putParcelable and putSerializable. If it
         * implements neither, the UnsupportedOperationException is thrown when the arguments are
         * requested, not when the action is created.
         */
        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(
                            BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                result.putParcelable("reason", this.reason as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(
                            BuyASubscriptionDialogFragment.Companion.Reason::class.java)) {
                result.putSerializable("reason", this.reason as Serializable)
            } else {
                throw UnsupportedOperationException(
                        BuyASubscriptionDialogFragment.Companion.Reason::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }

        override fun getActionId(): Int = R.id.action_ImportPdfOrImageWithoutSubscription
    }

    private data class ActionImportImageTooSmall(
        val resultKey: String? = null,
        val hideToolbar: Boolean = false
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // putString accepts null, so a null resultKey is stored as a present key holding null
            // rather than left out.
            result.putString("resultKey", this.resultKey)
            result.putBoolean("hideToolbar", this.hideToolbar)
            return result
        }

        override fun getActionId(): Int = R.id.action_ImportImageTooSmall
    }

    /**
     * The first four factories wrap the private classes above. They return the NavDirections
     * interface, so callers never see the concrete types.
     */
    companion object {
        fun actionDocumentImported(
            documentId: String,
            isPdf: Boolean,
            autoplay: Boolean = false,
            scrollToPosition: Int = 0,
            isSinglePagePdf: Boolean = false
        ): NavDirections = ActionDocumentImported(
                documentId,
                isPdf,
                autoplay,
                scrollToPosition,
                isSinglePagePdf)

        fun actionPdfDocumentImported(
            documentId: String,
            deleteOnCancel: Boolean = false
        ): NavDirections = ActionPdfDocumentImported(
                documentId,
                deleteOnCancel)

        fun actionImportPdfOrImageWithoutSubscription(
            reason: BuyASubscriptionDialogFragment.Companion.Reason
        ): NavDirections = ActionImportPdfOrImageWithoutSubscription(
                reason)

        fun actionImportImageTooSmall(
            resultKey: String? = null,
            hideToolbar: Boolean = false
        ): NavDirections = ActionImportImageTooSmall(resultKey,
                hideToolbar)

        /**
         * The remaining factories add no Bundle logic here. They forward to
         * NavigationMainDirections, which builds these shared actions.
         */
        fun actionImportDocument(uri: Uri, mimetype: MimeType): NavDirections =
                NavigationMainDirections.actionImportDocument(uri, mimetype)

        fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
                NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        /**
         * Unlike actionShowHelpOnStartup, this resultKey is required and non-null, with no
         * default.
         */
        fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
                NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        /**
         * Takes no arguments, so callers pass nothing and the forwarded action carries no
         * parameters from this dialog.
         */
        fun actionCannotContactPlayStore(): NavDirections =
                NavigationMainDirections.actionCannotContactPlayStore()

        fun actionSoundFontLoadFailed(): NavDirections =
                NavigationMainDirections.actionSoundFontLoadFailed()
    }
}
