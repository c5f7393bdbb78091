/*
 * Shows a restart confirmation dialog built from its own layout and reports the user's choice as a
 * Boolean result under the resultKey taken from its navigation arguments. Confirm posts true.
 * Reject, and any dismissal not preceded by a confirm, posts false through onDismiss, so every
 * dismissal leaves a result for the caller.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.findSafeNavController

class RestartAppDialogFragment : DialogFragment() {
  companion object {
    private val TAG = RestartAppDialogFragment::class.simpleName
  }

  private val args: RestartAppDialogFragmentArgs by navArgs()
  /**
   * Stops onDismiss from overwriting a true result with false.
   */
  private var confirmed = false
  /**
   * The controller is resolved lazily, on the first click or dismissal, against this dialog's
   * destination id.
   */
  private val navController: SafeNavController by lazy {
    findSafeNavController(R.id.destination_RestartAppDialogFragment)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(requireContext())
    val inflater = requireActivity().layoutInflater
    val view = inflater.inflate(R.layout.dialog_restart_app, null)
    view.findViewById<Button>(R.id.reject_button).apply {
      setOnClickListener {
        // The reject path posts false twice: here, and again from onDismiss, because confirmed
        // stays false.
        navController.setResult(args.resultKey, false)
        dismiss()
      }
    }
    view.findViewById<Button>(R.id.confirm_button).apply {
      setOnClickListener {
        navController.setResult(args.resultKey, true)
        // This flag must be set before dismiss(), because dismiss() triggers onDismiss, which
        // checks it.
        confirmed = true
        dismiss()
      }
    }
    builder.setView(view)
    val dialog = builder.create()
    // Outside taps are ignored. If the dialog is cancelled another way, onDismiss still posts
    // false.
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (!confirmed) navController.setResult(args.resultKey, false)
  }
}
