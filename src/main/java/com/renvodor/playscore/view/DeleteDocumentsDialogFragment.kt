package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.findSafeNavController
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Dialog fragment to choose which documents to delete if the selection
// includes locked documents.
class DeleteDocumentsDialogFragment: DialogFragment() {

    companion object {
        private val TAG = DeleteDocumentsDialogFragment::class.simpleName
    }


    private val args: DeleteDocumentsDialogFragmentArgs by navArgs()


    /**
     * This is lazy so the lookup only happens once the fragment is attached.
     */
    private val navController: SafeNavController by lazy {
        findSafeNavController(R.id.destination_DeleteDocumentsDialogFragment)
    }


    private val viewModel: MainActivityViewModel by activityViewModels()


    // Set once a delete button has reported a true result.
    private var deleted = false


    // List of selected documents IDs.
    private val allDocuments: List<String> by lazy {
        args.documentIds.toList()
    }


    // List of non-locked selected documents IDs.
    private val unlockedDocuments: List<String> by lazy {
        (args.documentIds.toList()).minus(args.lockedDocumentIds)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_delete_documents, null)

        val title = dialogView.findViewById<TextView>(R.id.title)
        val unlockedButton = dialogView.findViewById<Button>(R.id.delete_ignoring)
        val allButton = dialogView.findViewById<Button>(R.id.delete_all)

        // Remove unlocked button when there are no unlocked documents
        // selected or when no documents are locked.
        if (unlockedDocuments.isEmpty() || unlockedDocuments.containsAll(allDocuments))
            // This also hides the button when no selected ID is locked, because then both buttons
            // would delete the same set.
            unlockedButton.visibility = View.GONE

        title.text = getString(R.string.dialog_delete_documents_title)
        // The count excludes locked IDs, so 3 selected with 1 locked gives 2. It is passed twice:
        // once to pick the plural form and once as the format argument.
        unlockedButton.text = resources.getQuantityString(
            R.plurals.dialog_delete_documents_unlocked,
            unlockedDocuments.size,
            unlockedDocuments.size)
        allButton.text = resources.getQuantityString(
            R.plurals.dialog_delete_documents_all,
            allDocuments.size,
            allDocuments.size)

        unlockedButton.setOnClickListener {
            lifecycleScope.launch {
                // Deletions run one after another off the main thread. The result and dismiss only
                // happen after every deletion has returned.
                withContext(Dispatchers.IO) {
                    unlockedDocuments.forEach { viewModel.deleteDocument(it) }
                }
                // The navigation result and dismiss() must run on the main thread.
                withContext(Dispatchers.Main) {
                    deleted = true
                    navController.setResult(args.resultKey, true)
                    dismiss()
                }
            }
        }

        allButton.setOnClickListener {
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    allDocuments.forEach { viewModel.deleteDocument(it) }
                }
                withContext(Dispatchers.Main) {
                    deleted = true
                    navController.setResult(args.resultKey, true)
                    dismiss()
                }
            }
        }

        builder.setView(dialogView)
        return builder.create()
    }


    /**
     * This runs on every dismissal, including back press or an outside tap, and reports false
     * under the same result key unless a delete button already reported true.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!deleted) navController.setResult(args.resultKey, false)
    }

}
