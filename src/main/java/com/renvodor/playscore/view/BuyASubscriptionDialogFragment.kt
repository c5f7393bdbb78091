/*
 * Shows an alert dialog that explains why a subscription is needed and offers a way to the store.
 * The Reason navigation argument is mapped to a string resource by Reason.text and shown in the
 * inflated layout. The proceed button navigates through the click-store action, and the dismiss
 * button closes the dialog.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renvodor.playscore.R

class BuyASubscriptionDialogFragment : DialogFragment() {

  /**
   * navArgs resolves this lazily from the fragment arguments, the first time onCreateDialog reads
   * it.
   */
  private val args: BuyASubscriptionDialogFragmentArgs by navArgs()

  companion object {
    private val TAG = BuyASubscriptionDialogFragment::class.simpleName

    // This is the type carried by BuyASubscriptionDialogFragmentArgs; because it is an enum, it
    // goes into a Bundle as a Serializable.
    enum class Reason {
      ON_BUILD_TOO_MANY_STAVES,
      ON_IMPORT_PDF,
      ON_IMPORT_JPEG,
      ON_UNLOCK_PDF,
      ON_UNLOCK_MULTI_PAGE,
      ON_UNLOCK_TOO_MANY_STAVES,
      ON_EXPORT_XML,
      ON_EXPORT_MIDI,
      ON_TRANSPOSE,
      UNLOCKED_PDF,
      UNLOCKED_MULTI_PAGE,
      UNLOCKED_TOO_MANY_STAVES,
      ;

      @StringRes
      fun text(): Int = when (this) {
        ON_BUILD_TOO_MANY_STAVES ->
          R.string.dialog_buy_a_subscription_on_build_too_many_staves
        ON_IMPORT_PDF ->
          R.string.dialog_buy_a_subscription_on_import_pdf
        ON_IMPORT_JPEG ->
          R.string.dialog_buy_a_subscription_on_import_jpeg
        ON_UNLOCK_PDF ->
          R.string.dialog_buy_a_subscription_on_unlock_pdf
        ON_UNLOCK_MULTI_PAGE ->
          R.string.dialog_buy_a_subscription_on_unlock_multi_page
        ON_UNLOCK_TOO_MANY_STAVES ->
          R.string.dialog_buy_a_subscription_on_unlock_too_many_staves
        ON_EXPORT_XML ->
          R.string.dialog_buy_a_subscription_on_export_xml
        ON_EXPORT_MIDI ->
          R.string.dialog_buy_a_subscription_on_export_midi
        ON_TRANSPOSE ->
          R.string.dialog_buy_a_subscription_on_transpose
        UNLOCKED_PDF ->
          R.string.dialog_buy_a_subscription_unlocked_pdf
        UNLOCKED_MULTI_PAGE ->
          R.string.dialog_buy_a_subscription_unlocked_multi_page
        UNLOCKED_TOO_MANY_STAVES ->
          R.string.dialog_buy_a_subscription_unlocked_too_many_staves
      }

    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(requireContext())
      .apply {
        val inflater = requireActivity().layoutInflater;
        // The parent is null because the AlertDialog takes ownership of this view through setView
        // below.
        val view = inflater.inflate(R.layout.dialog_buy_a_subscription, null)
        val reasonView = view.findViewById<TextView>(R.id.reason)
        val proceedButton = view.findViewById<Button>(R.id.proceed_button)

        reasonView.setText(args.reason.text())
        // This listener only navigates and never calls dismiss itself.
        proceedButton.setOnClickListener {
          findNavController().navigate(BuyASubscriptionDialogFragmentDirections.actionClickStore())
        }

        val dismissButton = view.findViewById<Button>(R.id.dismiss_button)
        dismissButton.setOnClickListener {
          dismiss()
        }

        setView(view)
      }
      .create()
  }
}
