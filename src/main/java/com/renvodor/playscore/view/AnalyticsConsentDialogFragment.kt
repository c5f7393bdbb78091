/*
 * Shows a dialog asking the user to opt in or out of analytics. It reports the choice as a Boolean
 * result under the resultKey from its navigation arguments. Each button sets the result and then
 * dismisses the dialog. onDismiss then reports false unless confirm was pressed, so closing the
 * dialog any other way counts as a rejection.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs

import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.findSafeNavController

/**
 * Dialog allowing user to manually opt in or out of analytics.
 */
class AnalyticsConsentDialogFragment : DialogFragment() {
  private val navArgs: AnalyticsConsentDialogFragmentArgs by navArgs()
  /**
   * Set only by the confirm button; onDismiss reads it so that a dismissal after confirming does
   * not overwrite true with false.
   */
  private var confirmed = false
  /**
   * Looked up on first use, inside a click listener or onDismiss, not when the fragment is
   * constructed.
   */
  private val navController: SafeNavController by lazy {
    findSafeNavController(R.id.destination_AnalyticsConsentDialogFragment)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    AlertDialog.Builder(requireContext()).run {
      val inflater = requireActivity().layoutInflater
      val layout = inflater.inflate(R.layout.dialog_analytics_consent, null).apply {
        findViewById<TextView>(R.id.text_with_link).movementMethod = LinkMovementMethod.getInstance()
        findViewById<Button>(R.id.reject_button).setOnClickListener {
          // After this, onDismiss writes false again, which is the same value.
          navController.setResult(navArgs.resultKey, false)
          dismiss()
        }
        findViewById<Button>(R.id.confirm_button).setOnClickListener {
          confirmed = true
          navController.setResult(navArgs.resultKey, true)
          dismiss()
        }
      }
      setView(layout)

      create().apply {
        // Outside taps cannot close the dialog, but a back press still can, and onDismiss reports
        // that as false.
        setCanceledOnTouchOutside(false)
      }
    }

  override fun onDismiss(dialog: DialogInterface) =
    super.onDismiss(dialog).also {
      if (!confirmed) navController.setResult(navArgs.resultKey, false)
    }

  companion object {
    private val TAG = AnalyticsConsentDialogFragment::class.simpleName
  }
}
