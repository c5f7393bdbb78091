/*
 * Shows the export dialog, which offers saving a score as MIDI or MusicXML and sharing the
 * document itself. The fragment collects the view model's document and feature set and rebinds its
 * three buttons on each emission. A format whose file is missing leaves its button disabled. A
 * format whose feature is locked shows a store icon that opens the subscription screen. Clicks
 * launch the export coroutines, which all share the one progress indicator.
 */
package com.renvodor.playscore.view.dialogs

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgs
import androidx.navigation.fragment.navArgs
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.R
import com.renvodor.playscore.model.hasFeature
import com.renvodor.playscore.model.isOnDestination
import com.renvodor.playscore.model.launchWithLifecycle
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import com.renvodor.playscore.viewmodel.ExportDocumentDialogFragmentViewModel
import app.export.ExportDocumentDialogFragmentArgs
import app.export.ExportShareCoroutine
import app.export.midiExportCoroutine
import app.export.musicXmlExportCoroutine
import app.model.document.ScoreFeature
import app.results.ResultsFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.Serializable

public class ExportDocumentDialogFragment : ResultsFragment(R.layout.dialog_export_document, R.id.destination_ExportDocumentDialogFragment) {

    /**
     * Navigation arguments for this destination, read lazily from the fragment's arguments bundle.
     */
    private val navArgs: ExportDocumentDialogFragmentArgs by navArgs()

    /**
     * Hands the navigation arguments to the base class as its state owner.
     */
    override val stateOwner: NavArgs
        get() = navArgs

    val viewModel: ExportDocumentDialogFragmentViewModel by viewModels()

    companion object {
        // Class simple name, which Kotlin types as a nullable String.
        val TAG = ExportDocumentDialogFragment::class.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection is tied to the view lifecycle owner rather than the fragment, so views found
        // here belong to the current view hierarchy.
        viewLifecycleOwner.launchWithLifecycle {
            // Each emitted pair rebinds every button, so every branch below sets the enabled state
            // and listener explicitly instead of relying on earlier bindings.
            viewModel.documentAndFeatures.collect { (document, features) ->
                val saveAsMidi: Button = view.findViewById(R.id.save_as_midi)
                val saveAsMidiStore: ImageView = view.findViewById(R.id.save_as_midi_store)
                val saveAsMusicXml: Button = view.findViewById(R.id.save_as_musicxml)
                val saveAsMusicXmlStore: ImageView = view.findViewById(R.id.save_as_musicxml_store)
                val saveDocumentView: Button = view.findViewById(R.id.save_document)
                val progress: CircularProgressIndicator = view.findViewById(R.id.progress)
                // Without a MIDI file there is nothing to export, so the button is disabled and
                // any listener left from a previous emission is cleared.
                if (document.directory.midiFile == null) {
                    saveAsMidi.isEnabled = false
                    saveAsMidi.setOnClickListener(null)
                } else {
                    // The feature check only runs when the file exists. A document with a MIDI
                    // file but no midi_export feature falls to the store branch.
                    if (hasFeature(features, ScoreFeature.midi_export)) {
                        saveAsMidi.isEnabled = true
                        saveAsMidiStore.visibility = View.GONE
                        saveAsMidi.setOnClickListener {
                            // Launched in the fragment's lifecycleScope, not the view's, so the
                            // export keeps running until the fragment itself is destroyed.
                            lifecycleScope.launch {
                                midiExportCoroutine(progress, this@ExportDocumentDialogFragment, document)
                            }
                        }
                    } else {
                        // Feature locked: offer the subscription screen instead
                        saveAsMidi.isEnabled = false
                        saveAsMidiStore.visibility = View.VISIBLE
                        saveAsMidiStore.setOnClickListener {
                            // Navigates only while isOnDestination reports this fragment's
                            // destinationId, so a tap handled after the controller has moved on
                            // does nothing.
                            if (navController!!.isOnDestination(destinationId)) {
                                val reason = Reason.ON_EXPORT_MIDI
                                val bundle = Bundle()
                                // Chooses the bundle encoding at runtime: Parcelable if Reason
                                // implements it, else Serializable. If Reason implements neither,
                                // an UnsupportedOperationException is thrown on the click.
                                if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                                    bundle.putParcelable("reason", reason as Parcelable)
                                } else {
                                    if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                                        throw UnsupportedOperationException(Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                                    }
                                    bundle.putSerializable("reason", reason)
                                }
                                // The subscription destination receives an explicit null result
                                // key alongside the reason.
                                bundle.putString("resultKey", null)
                                navController!!.navigate(R.id.action_needSubscription, bundle, null)
                            }
                        }
                    }
                }
                // Same rules as the MIDI button, keyed on the MusicXML file and the xml_export
                // feature, with ON_EXPORT_XML as the reason.
                if (document.directory.musicXmlFile == null) {
                    saveAsMusicXml.isEnabled = false
                    saveAsMusicXml.setOnClickListener(null)
                } else {
                    if (hasFeature(features, ScoreFeature.xml_export)) {
                        saveAsMusicXml.isEnabled = true
                        saveAsMusicXmlStore.visibility = View.GONE
                        saveAsMusicXml.setOnClickListener {
                            lifecycleScope.launch {
                                musicXmlExportCoroutine(progress, this@ExportDocumentDialogFragment, document)
                            }
                        }
                    } else {
                        // Feature locked: offer the subscription screen instead
                        saveAsMusicXml.isEnabled = false
                        saveAsMusicXmlStore.visibility = View.VISIBLE
                        saveAsMusicXmlStore.setOnClickListener {
                            // Guarded like the MIDI store icon, so taps after leaving this
                            // destination don't navigate.
                            if (navController!!.isOnDestination(destinationId)) {
                                val reason = Reason.ON_EXPORT_XML
                                val bundle = Bundle()
                                if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
                                    bundle.putParcelable("reason", reason as Parcelable)
                                } else {
                                    if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                                        throw UnsupportedOperationException(Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                                    }
                                    bundle.putSerializable("reason", reason)
                                }
                                bundle.putString("resultKey", null)
                                navController!!.navigate(R.id.action_needSubscription, bundle, null)
                            }
                        }
                    }
                }
                // Sharing the document needs no file check or feature check, so this listener is
                // set on every emission.
                saveDocumentView.setOnClickListener {
                    lifecycleScope.launch {
                        // The share object is built with the progress view, fragment and document,
                        // then invoked with the launched coroutine's scope.
                        ExportShareCoroutine(progress, this@ExportDocumentDialogFragment, document)(this)
                    }
                }
            }
        }
    }
}
