/*
 * Holds per-screen state for viewing one document: a PagesFlow wrapped around the repository's
 * observed document, plus a MIDI player that other code assigns. The flow is built on first access
 * only. On clearing, the view model asks the player, if one is set, to reset.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.pages.PagesFlow
import app.ui.tasks.DocumentFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.view.elements.ScoreImageOverlay
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import kotlinx.coroutines.launch

class DocumentFragmentViewModel(
    val app: Application,
    args: DocumentFragmentArgs,
) : AndroidViewModel(app) {

    data class UiPage(
        val pageId: String,
        val pageIndex: Int,
        val pageNumber: String,
        val rotatedFullPageSize: DocumentConfig.Page.PageSize,
        val canDelete: Boolean,
        val canRecapture: Boolean,
        val canRotate: Boolean,
        val fullLayoutInfo: ScoreImageOverlay.ScoreLayoutInfo?,
        val singlePageLayoutInfo: ScoreImageOverlay.ScoreLayoutInfo?,
    )

    companion object {
        val TAG = DocumentFragmentViewModel::class.simpleName
    }

    private val documentRepository =
        PlayScoreApplication.fromApplication(app).documentModelRepository

    val documentId = args.documentId
    var midiPlayer: DocumentAwareMidiPlayer? = null
    /**
     * Being lazy, observation of the document starts only when documentState is first read, and
     * later reads reuse the same PagesFlow.
     */
    val documentState: Lazy<PagesFlow> = lazy {
        PagesFlow(documentRepository.observeDocument(documentId))
    }

    override fun onCleared() {
        // Reset the MIDI player on the process-wide scope, which outlives this ViewModel.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            // midiPlayer is read when the coroutine runs, not when onCleared is called; if it is
            // null then, no command is sent.
            midiPlayer?.apply {
                // send suspends if the channel can't take the command yet, which is why it runs
                // inside a coroutine.
                commandChannel.send(DocumentAwareMidiPlayer.PlayerCommand.Reset)
            }
        }
    }
}
