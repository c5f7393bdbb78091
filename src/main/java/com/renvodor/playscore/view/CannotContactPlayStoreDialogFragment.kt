/*
 * Shows an alert dialog built from a custom layout whose confirm button only dismisses it. Any
 * dismissal, whether by the button or otherwise, then calls defaultToFreeMode on the view model.
 * That view model is scoped to the activity through activityViewModels, so the change reaches the
 * activity and outlives this dialog.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.findSafeNavController
import com.renvodor.playscore.viewmodel.MainActivityViewModel

class CannotContactPlayStoreDialogFragment: DialogFragment() {
    companion object {
        private val TAG = CannotContactPlayStoreDialogFragment::class.simpleName
    }

    private val viewModel: MainActivityViewModel by activityViewModels()
    private val navController: SafeNavController by lazy {
        findSafeNavController(R.id.destination_CannotContactPlayStoreDialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        return AlertDialog.Builder(requireContext())
            .apply {
                val inflater = requireActivity().layoutInflater;
                // The layout is inflated with no parent because the AlertDialog becomes its host
                // once setView attaches it.
                val view = inflater.inflate(R.layout.dialog_cannot_contact_play_store, null)
                view.findViewById<Button>(R.id.confirm_button).setOnClickListener {
                    dismiss()
                }
                setView(view)
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super runs first so DialogFragment finishes its own dismissal handling before the mode
        // is changed.
        super.onDismiss(dialog);
        viewModel.defaultToFreeMode();
    }
}
