package com.renvodor.playscore

import android.app.Application
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.billing.SubscriptionSkus
import app.gesture.FileSaver
import app.model.document.DocumentRepository
import app.model.document.FeatureRepository
import app.database.migration.DocumentQuarantineInfo
import app.prefs.PreferenceStore
import app.midi2.MidiPlayer
import com.renvodor.playscore.playstore.PlayScoreBillingClient
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Unchecked cast that throws ClassCastException if the manifest names any other Application class.
 */
val Application.fromApplication get() = this as PlayScoreApplication

class PlayScoreApplication : Application() {
    lateinit var documentModelRepository: DocumentRepository
    lateinit var featureModelRepository: FeatureRepository
    lateinit var appPreferences: PreferenceStore

    lateinit var pdfiumCore: PdfiumCore
    lateinit var billingClient: PlayScoreBillingClient

    // Zips the app's log for "Share logs" on the About screen.
    val fileSaver: FileSaver? = FileSaver()

    private val soundFontLoadFailed = CompletableDeferred<Unit>()
    val soundFontLoadFailedFlow: Deferred<Unit> = soundFontLoadFailed

    private val changesApplied = CompletableDeferred<Unit>()
    val changesAppliedFlow: Deferred<Unit> = changesApplied

    // The function form of pdfiumCore, as some callers spell it.
    fun pdfiumCore() = pdfiumCore

    companion object {
        private val logTag = PlayScoreApplication::class.java.simpleName

        @JvmStatic
        fun fromApplication(app: Application): PlayScoreApplication = app.fromApplication

        @JvmStatic
        fun from(context: Context): PlayScoreApplication = context.applicationContext as PlayScoreApplication

        /**
         * The native library is loaded once, when this class is first initialized, so it is
         * present before onCreate runs.
         */
        init {
            System.loadLibrary("ReadScoreLib")
        }
    }

    override fun onCreate() {
        super.onCreate()
        val midiPlayer = MidiPlayer(applicationContext)
        // Anything awaiting the player deferred resumes here; a second complete call would have no
        // effect.
        DocumentAwareMidiPlayer.playerDeferred.complete(midiPlayer)
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {

                // Loads the sound font asynchronously so that starting the application
                // does not have to wait for it. The sound font is only handed to the
                // MIDI player in onResume once it has finished loading.
                private val soundFontBytes = CompletableDeferred<ByteArray>()
                override fun onCreate(owner: LifecycleOwner) {
                    owner.lifecycleScope.launchWhenCreated {
                        // Keeps retrying until the asset has been read once, so a failed attempt
                        // never leaves the player without a sound font.
                        while (!soundFontBytes.isCompleted) {
                            try {
                                val bytes = withContext(Dispatchers.IO) {
                                    assets.open("PlayScore2-SoundFont.sf2")
                                        .use {
                                            it.readBytes()
                                        }
                                }
                                soundFontBytes.complete(bytes)
                                if (soundFontLoadFailed.isCompleted) {
                                    changesApplied.complete(Unit)
                                }
                            } catch (exception: OutOfMemoryError) {
                                // Try again after a pause when memory is short
                                soundFontLoadFailed.complete(Unit)
                                delay(10000)
                            } catch (exception: IOException) {
                                // A missing or unreadable asset is a failed load too; try again later
                                soundFontLoadFailed.complete(Unit)
                                delay(10000)
                            }
                        }
                    }
                }

                private var job: Job? = null
                override fun onResume(owner: LifecycleOwner) {
                    // Each resume waits for the previous job, which onPause cancelled, to finish,
                    // so two sysex sends never overlap.
                    val previousJob = job
                    job = owner.lifecycleScope.launchWhenResumed {
                        previousJob?.join()
                        val bytes = soundFontBytes.await()
                        // A pause during the await cancels this job; the check stops the bytes
                        // from being sent to a player that is being released.
                        ensureActive()
                        midiPlayer.sendSysex(bytes)
                    }
                }

                override fun onPause(owner: LifecycleOwner) {
                    midiPlayer.stop()
                    // Cancelling here keeps a pending send from reaching the player after the
                    // pause.
                    job?.cancel()
                    // Release the player only if the process did not come back in the meantime
                    PlayScoreDispatchers.MAIN_HANDLER.postDelayed({
                        // A resume within 400 ms, such as a quick configuration change, keeps the
                        // player alive instead of releasing it.
                        if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            midiPlayer.release()
                        }
                    }, 400L)
                }
            }
        )

        // Initialize Pdfium library for PDF access
        pdfiumCore = PdfiumCore(this)

        // Initialize connection to store
        billingClient = PlayScoreBillingClient.PlayScoreBillingClientImpl(
            this,
            ProcessLifecycleOwner.get(),
            SubscriptionSkus.allSkus
        )

        // Preferences not related to document handling
        appPreferences = PreferenceStore(this)
        // Needs billingClient, so it must be created after it.
        featureModelRepository = FeatureRepository(this, billingClient)

        // Repository for document handling. We keep track in the preferences of which documents
        // are currently in processing. This tracking finds documents being in processing when the
        // application was accidentally killed
        documentModelRepository = DocumentRepository(this, appPreferences)
        // Check for every document whether it was in processing at the previous start of the
        // application. If yes, log this document as a possible crash source.
        val possibleCrashSources =
            documentModelRepository.preferences.documentProcessingList
        val possibleCrashSourceIds: Set<String> = possibleCrashSources.get()
        for (possibleCrashSourceId in possibleCrashSourceIds) {
            // Null when no page was recorded for this document.
            val possibleCrashProcessingPage: Int? =
                documentModelRepository.preferences.documentProcessingPages.get()[possibleCrashSourceId]
            // The quarantine record is saved asynchronously, while the list removal below happens
            // at once.
            ProcessLifecycleOwner.get()
                .lifecycleScope
                .launch {
                    documentModelRepository.database.saveQuarantineInfo(
                        DocumentQuarantineInfo(
                            documentId = possibleCrashSourceId,
                            possibleCrashProcessingPage = possibleCrashProcessingPage
                        )
                    )
                }
            // Removing the id means the document is quarantined only once, not again on every
            // start.
            possibleCrashSources.update {
                it.minus(possibleCrashSourceId)
            }
            documentModelRepository.forgetDocument(possibleCrashSourceId)
        }
        appPreferences.changesRequiringRestart.addListener {
            if (it) {
                Toast.makeText(this, R.string.toast_outstanding_changes_applied, Toast.LENGTH_SHORT)
                    .show()
            }
            false
        }
    }
}
