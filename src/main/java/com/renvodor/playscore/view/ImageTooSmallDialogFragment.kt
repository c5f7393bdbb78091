/*
 * Shows a one-button dialog that tells the user an image is too small. When the dialog closes, it
 * can send a signal back to whoever opened it. If that caller passed a resultKey, onDismiss stores
 * a ParcelableUnit under that key through the nav controller.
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
import com.renvodor.playscore.utils.ParcelableUnit
import com.renvodor.playscore.utils.extensions.findSafeNavController

class ImageTooSmallDialogFragment: DialogFragment() {
    private val navArgs: ImageTooSmallDialogFragmentArgs by navArgs()
    /**
     * Lazy, so the controller is looked up only on first use, which is in onDismiss after the
     * fragment is attached.
     */
    private val navController by lazy {
        findSafeNavController(R.id.destination_ImageTooSmallDialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertBuilder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        val dialogView = inflater.inflate(R.layout.dialog_image_too_small, null)

        // Manage the buttons
        dialogView.findViewById<Button>(R.id.confirm_button).setOnClickListener {
            dismiss()
        }

        alertBuilder.setView(dialogView)
        val dialog: Dialog = alertBuilder.create()
        // Taps outside the dialog don't close it, so the button or the back key are the ways to
        // close it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Runs on every dismissal, whether from the button or a cancel, so the caller gets the
        // result in both cases. With no resultKey, nothing is stored.
        navArgs.resultKey?.let { navController.setResult(it, ParcelableUnit) }
    }

    companion object {
        private val TAG = ImageTooSmallDialogFragment::class.simpleName
    }
}
