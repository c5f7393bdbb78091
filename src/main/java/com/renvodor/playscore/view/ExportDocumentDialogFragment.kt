/*
 * Lets the user share a score document as a MIDI file, a MusicXML file or the app's own document
 * format. The document loaded by the id from the navigation arguments is paired with the set of
 * enabled features in one LiveData, and every emission rebinds the buttons of the inflated dialog
 * layout. MIDI and MusicXML are each disabled when the document's directory lacks that file. When
 * the file exists and its feature is enabled, the button exports and shares it; otherwise the
 * button is disabled and a store icon leads to the subscription dialog. Each export keeps a
 * progress indicator up for at least one second, then opens a share chooser, or shows a toast on
 * failure, and dismisses the dialog.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Transformations
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navArgs
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.R
import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.FeatureModel
import com.renvodor.playscore.model.isFeatureEnabled
import com.renvodor.playscore.utils.MimeType
import com.renvodor.playscore.utils.extensions.findSafeNavController
import com.renvodor.playscore.viewmodel.ExportDocumentDialogFragmentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Builds its content in onCreateDialog with an AlertDialog rather than a fragment view, so all
 * bindings happen against a manually inflated layout.
 */
class ExportDocumentDialogFragment : DialogFragment() {

    companion object {
        private val TAG = ExportDocumentDialogFragment::class.simpleName
    }

    /**
     * Carries one document together with the enabled features, so a single observer can
     * destructure both and make every button decision from the same snapshot.
     */
    private data class DocumentModelAndFeatures(
        val documentModel: DocumentModel,
        val features: Set<FeatureModel>
    )

    private val args: ExportDocumentDialogFragmentArgs by navArgs()

    private val fragmentViewModel: ExportDocumentDialogFragmentViewModel by viewModels()

    /**
     * switchMap subscribes to the feature map again for each new document, so an emission follows
     * either a document change or a feature change and always carries the latest document. Being
     * lazy, it is only built on its first use in onCreateDialog.
     */
    private val documentModelAndFeaturesLiveData by lazy {
        Transformations.switchMap(fragmentViewModel.getDocumentById(args.documentId)) { document ->
            Transformations.map(fragmentViewModel.features) { features ->
                DocumentModelAndFeatures(document, features)
            }
        }
    }

    /**
     * Only read inside the store-icon click listeners, so the lookup waits until the first such
     * click.
     */
    private val navController by lazy {
        findSafeNavController(R.id.destination_ExportDocumentDialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).let { builder ->
            val layoutInflater = requireActivity().layoutInflater
            // The root is null because the AlertDialog supplies the container later through
            // setView.
            val view = layoutInflater.inflate(R.layout.dialog_export_document, null)
            // Observed with the fragment as owner, so the block runs again on each emission.
            // setOnClickListener replaces any earlier listener, so repeated emissions never stack
            // handlers.
            documentModelAndFeaturesLiveData.observe(this) { (model, enabledFeatures) ->
                val saveAsMidi = view.findViewById<Button>(R.id.save_as_midi)
                val saveAsMidiStore = view.findViewById<ImageView>(R.id.save_as_midi_store)
                val saveAsMusicXml = view.findViewById<Button>(R.id.save_as_musicxml)
                val saveAsMusicXmlStore = view.findViewById<ImageView>(R.id.save_as_musicxml_store)
                val saveDocument = view.findViewById<Button>(R.id.save_document)
                val progress = view.findViewById<CircularProgressIndicator>(R.id.progress)
                // Without a MIDI file in the directory, the button is disabled and any listener
                // set by an earlier emission is cleared.
                if (model.directory.midiFile == null) {
                    Log.d(TAG, "There is no MIDI file available")
                    saveAsMidi.isEnabled = false
                    saveAsMidi.setOnClickListener(null)
                } else {
                    if (enabledFeatures.isFeatureEnabled(FeatureModel.midi_export)) {
                        Log.d(TAG, "MIDI export is enabled and available")
                        saveAsMidi.setOnClickListener {
                            lifecycleScope.launch {
                                progress.visibility = View.VISIBLE
                                // Child timer started next to the export. For example, an export
                                // that takes 200 ms waits another 800 ms at join(), while one
                                // taking 1500 ms passes join() at once, so the spinner never just
                                // flickers.
                                val atLeastOneSecond = launch { delay(1000) }
                                val uri = fragmentViewModel.exportMidiFile(requireContext(), model)
                                atLeastOneSecond.join()
                                progress.visibility = View.INVISIBLE
                                // A null uri from the view model is the failure signal that leads
                                // to the toast branch.
                                if (uri != null) {
                                    // with() makes the new Intent the receiver, so type, flags and
                                    // putExtra all configure it, and `this` in the log and chooser
                                    // refers to it. Setting flags to 0 leaves no intent flags set.
                                    with(Intent(Intent.ACTION_SEND)) {
                                        type = MimeType.MIDI.getString()
                                        flags = 0
                                        putExtra(Intent.EXTRA_STREAM, uri)
                                        Log.i(TAG, "Sending intent to export MIDI file: $this")
                                        // Starting the chooser and dismissing run in a
                                        // Main-dispatcher block, so both UI calls happen on the
                                        // main thread after the export returns.
                                        withContext(Dispatchers.Main) {
                                            startActivity(
                                                Intent.createChooser(
                                                    this,
                                                    getString(R.string.chooser_share_file)
                                                )
                                            )
                                            // Dismissed only after startActivity has handed the
                                            // chooser off.
                                            dismiss()
                                        }
                                    }
                                } else {
                                    // The toast uses requireContext(), so it depends on the
                                    // fragment still being attached when the export finishes.
                                    Toast.makeText(
                                        requireContext(),
                                        R.string.toast_failed_to_export_midi,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    withContext(Dispatchers.Main) {
                                        dismiss()
                                    }
                                }
                            }
                        }
                    } else {
                        // The file exists but the feature is not enabled, so export is blocked and
                        // the store icon is shown in its place.
                        Log.d(TAG, "MIDI export is disabled but there is a MIDI file available")
                        saveAsMidi.isEnabled = false
                        saveAsMidiStore.visibility = View.VISIBLE
                        saveAsMidiStore.setOnClickListener {
                            // Passes ON_EXPORT_MIDI as the reason argument to the subscription
                            // dialog destination.
                            navController.navigateIfSafe(
                                ExportDocumentDialogFragmentDirections
                                    .actionExportWithoutSubscription(
                                        BuyASubscriptionDialogFragment.Companion.Reason.ON_EXPORT_MIDI
                                    )
                            )
                        }
                    }
                }
                // Same three-way choice as MIDI: no file, enabled feature, or file present without
                // the feature. It uses the MusicXML file, the xml_export feature and the
                // ON_EXPORT_XML reason.
                if (model.directory.musicXmlFile == null) {
                    Log.d(TAG, "There is no MusicXML file available")
                    saveAsMusicXml.isEnabled = false
                    saveAsMusicXml.setOnClickListener(null)
                } else {
                    if (enabledFeatures.isFeatureEnabled(FeatureModel.xml_export)) {
                        Log.d(TAG, "MusicXML export is enabled and available")
                        saveAsMusicXml.setOnClickListener {
                            lifecycleScope.launch {
                                progress.visibility = View.VISIBLE
                                // Same one-second minimum for the progress indicator as the MIDI
                                // branch.
                                val atLeastOneSecond = launch { delay(1000) }
                                val uri =
                                    fragmentViewModel.exportMusicXmlFile(requireContext(), model)
                                atLeastOneSecond.join()
                                progress.visibility = View.INVISIBLE
                                if (uri != null) {
                                    with(Intent(Intent.ACTION_SEND)) {
                                        // The MusicXML MIME type tells the chooser which receiving
                                        // apps can accept the shared stream.
                                        type = MimeType.MUSIC_XML.getString()
                                        flags = 0
                                        putExtra(Intent.EXTRA_STREAM, uri)
                                        Log.i(TAG, "Sending intent to export MusicXML file: $this")
                                        withContext(Dispatchers.Main) {
                                            startActivity(
                                                Intent.createChooser(
                                                    this,
                                                    getString(R.string.chooser_share_file)
                                                )
                                            )
                                            dismiss()
                                        }
                                    }
                                } else {
                                    Toast.makeText(
                                        requireContext(),
                                        R.string.toast_failed_to_export_musicxml,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    withContext(Dispatchers.Main) {
                                        dismiss()
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d(
                            TAG,
                            "MusicXML export is disabled but there is a MusicXML file available"
                        )
                        saveAsMusicXml.isEnabled = false
                        saveAsMusicXmlStore.visibility = View.VISIBLE
                        saveAsMusicXmlStore.setOnClickListener {
                            navController.navigateIfSafe(
                                ExportDocumentDialogFragmentDirections
                                    .actionExportWithoutSubscription(
                                        BuyASubscriptionDialogFragment.Companion.Reason.ON_EXPORT_XML
                                    )
                            )
                        }
                    }
                }
                // Unlike the two exports above, this button has no file or feature check. It is
                // always wired and always goes on to the share chooser with whatever uri
                // exportDocument returns.
                saveDocument.setOnClickListener {
                    lifecycleScope.launch {
                        progress.visibility = View.VISIBLE
                        // Keeps the progress indicator visible for at least 1000 ms, as in the
                        // other two exports.
                        val atLeastOneSecond = launch { delay(1000) }
                        val uri =
                            fragmentViewModel.exportDocument(requireContext(), model)
                        atLeastOneSecond.join()
                        progress.visibility = View.INVISIBLE
                        with(Intent(Intent.ACTION_SEND)) {
                            // Shared with the app's own document MIME type, so receivers
                            // registered for that type are offered.
                            type = MimeType.PLAYSCORE.getString()
                            flags = 0
                            putExtra(Intent.EXTRA_STREAM, uri)
                            Log.i(TAG, "Sending intent to export document file: $this")
                            withContext(Dispatchers.Main) {
                                startActivity(
                                    Intent.createChooser(
                                        this,
                                        getString(R.string.chooser_share_file)
                                    )
                                )
                                dismiss()
                            }
                        }
                    }
                }
            }
            // The view is attached after the observer is registered. The observer delivers once
            // the fragment reaches the started state, so the buttons are configured before the
            // dialog is interactive.
            builder.setView(view)
            builder.create()
        }
    }
}
