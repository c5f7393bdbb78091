/*
 * Shows one document as a vertical list of page images, with MIDI playback controls, tempo and
 * metadata editing, per-page swipe actions and an options menu whose editing actions only run
 * while the document is writeable, flashing a padlock otherwise. On view creation the page list is
 * fed from the view model's document state, while a combined document-and-features flow drives
 * status display. A one-off check re-locks documents whose content needs features the user lacks.
 * Controls are wired only after the shared MIDI player signals readiness. The page being
 * recaptured and the autoplay flags are saved in instance state so permission callbacks and
 * autoplay survive recreation. Parcelable result keys carry the follow-up work for screens reached
 * through navigateWithResult.
 */
package com.renvodor.playscore.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.SizeF
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.fileSizeOf
import com.renvodor.playscore.model.firstItemWithVisibleTop
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.launchWithLifecycle
import com.renvodor.playscore.model.navigateWithResult
import com.renvodor.playscore.model.postSafe
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.utils.extensions.postDelayedSafe
import com.renvodor.playscore.utils.extensions.scale
import com.renvodor.playscore.view.dialogs.ImageTooSmallDialogFragment
import com.renvodor.playscore.view.elements.DragOnlySlider
import com.renvodor.playscore.view.elements.HintTextView
import com.renvodor.playscore.view.elements.RotateOrScaleImageView
import com.renvodor.playscore.view.elements.ScoreImageOverlay
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import com.renvodor.playscore.viewmodel.DocumentFragmentViewModel
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import com.zerobranch.layout.SwipeLayout
import app.model.document.DocumentModel
import app.model.document.ScoreFeature
import app.database.migration.DocumentConfigWithProcessResults
import app.ui.tasks.ActionClickCropMask
import app.ui.tasks.deletePageCoroutine
import app.ui.tasks.DocumentFragmentArgs
import app.gesture.ActivityRequestAction
import app.gesture.PermissionsGuardedAction
import app.results.FragmentResult
import app.results.ResultRegistry
import app.results.ResultsDialogFragment
import app.results.ResultsHandler
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Built on ResultsDialogFragment with the document layout and this fragment's own navigation
 * destination id; every navigation below first checks that this destination is still current, so a
 * second tap during a transition does nothing.
 */
class DocumentFragment :
    ResultsDialogFragment(
        R.layout.fragment_document,
        R.id.destination_DocumentFragment
    ) {

    companion object {
        /**
         * Also used as the log tag by the nested adapter and result keys.
         */
        @JvmField val TAG = DocumentFragment::class.simpleName

        /**
         * Pages count as the same item when their pageId matches, so a reordered page keeps its
         * view holder and gets a partial rebind rather than a full one.
         */
        val pageDiffCallback = object : DiffUtil.ItemCallback<DocumentFragmentViewModel.UiPage>() {
            override fun areItemsTheSame(
                oldItem: DocumentFragmentViewModel.UiPage,
                newItem: DocumentFragmentViewModel.UiPage
            ): Boolean = oldItem.pageId == newItem.pageId

            override fun areContentsTheSame(
                oldItem: DocumentFragmentViewModel.UiPage,
                newItem: DocumentFragmentViewModel.UiPage
            ): Boolean = oldItem == newItem

            override fun getChangePayload(
                oldItem: DocumentFragmentViewModel.UiPage,
                newItem: DocumentFragmentViewModel.UiPage
            ): Any {
                // DiffUtil only asks for a payload when the ids match but the contents differ.
                // Each group of fields that changed sets one flag, folded step by step. For
                // example, a page that moved from index 2 to 1 with identical layouts yields
                // ChangePayload(indexChanged = true) and nothing else, so the adapter just
                // renumbers it and re-renders the image. If only fields outside these groups
                // differ, every flag stays false and the partial rebind updates nothing.
                return ChangePayload().let { payload ->
                    if (newItem.pageIndex != oldItem.pageIndex || newItem.pageNumber != oldItem.pageNumber)
                        payload.copy(indexChanged = true) else payload
                }.let { payload ->
                    if (newItem.singlePageLayoutInfo != oldItem.singlePageLayoutInfo || newItem.fullLayoutInfo != oldItem.fullLayoutInfo)
                        payload.copy(layoutInfoChanged = true) else payload
                }.let { payload ->
                    if (newItem.canDelete != oldItem.canDelete || newItem.canRecapture != oldItem.canRecapture)
                        payload.copy(swipeDirectionsChanged = true) else payload
                }.let { payload ->
                    if (newItem.canRotate != oldItem.canRotate)
                        payload.copy(canRotateChanged = true) else payload
                }
            }
        }

        /**
         * Invoked with the page id and index being replaced to get an object that both starts the
         * permission check and receives its result, so the request and its callback see the same
         * page.
         */
        val recaptureResultFactory = CameraPermissionRequestFactory

        /**
         * onActivityResult forwards every result here, so the request codes and handlers it is
         * built with decide what happens to an image picked from outside the app.
         */
        val activityResultHandler = ActivityRequestAction<DocumentFragment>(
            10,
            ImagePickerIntentFactory,
            ImagePickResultHandler,
            ImportFailureToastHandler,
            null,
            0x10
        )

        /**
         * Held in the companion, so its entries are shared by every instance of this fragment and
         * outlive any single one.
         */
        val pageLastModified = mutableMapOf<String, Date>()
    }

    /**
     * Every writeable check compares against true, so while this is null the document is treated
     * as locked.
     */
    var documentModel: DocumentModel? = null

    /**
     * Set by recapturePage, saved and restored with the instance state, and passed back into
     * recaptureResultFactory when permissions are answered.
     */
    var pageIdBeingReplaced: String? = null

    /**
     * Saved as -1 when null, since a Bundle cannot hold a null Int; onCreate maps -1 back to null.
     */
    var pageIndexBeingReplaced: Int? = null

    /**
     * Cleared when the list goes idle or the user starts dragging; while true, a settling scroll
     * does not count as a user scroll.
     */
    var isAutoScrolling = false

    /**
     * System.nanoTime() of the most recent user-started scroll, stamped by the scroll listener
     * below.
     */
    var lastScrollNanos: Long? = null

    /**
     * Saved across recreation so the navigation argument asking for autoplay is honoured only once
     * per fragment.
     */
    var autoplayOnFirstMidiLoadDone = false

    /**
     * Set when a later MIDI load should start playback: from the navigation argument in onCreate
     * and after a successful camera capture.
     */
    var autoplayOnNextMidiLoad = false

    /**
     * Each padlock flash stores a fresh token; a delayed reverse runs only if its token is still
     * the latest.
     */
    var padlockAnimationToken: UUID? = null

    private val navArgs: DocumentFragmentArgs by navArgs()

    /**
     * The navigation arguments double as the state owner, so the document id and PDF flags come
     * from them.
     */
    override val stateOwner: DocumentFragmentArgs get() = navArgs

    val mainViewModel: MainActivityViewModel by activityViewModels()

    val documentFragmentViewModel: DocumentFragmentViewModel by viewModels()

    /**
     * Lazy so the flow is built once per fragment. combine waits until both the document and a
     * non-null feature set have emitted, then emits again whenever either changes.
     */
    val documentWithFeatures by lazy {
        combine(
            mainViewModel.repository.observeDocument(stateOwner.documentId),
            mainViewModel.preferences.featureFlow.filterNotNull()
        ) { documentModel, features -> DocumentModelAndFeatures(documentModel, features) }
    }

    /**
     * Animates the app bar behaviour's top-and-bottom offset. It needs the view, so it must not be
     * touched before onViewCreated; starting a drag cancels it so the user's scroll is not fought.
     */
    val appBarAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofInt(
            (requireView().findViewById<AppBarLayout>(R.id.appbar).layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior,
            "topAndBottomOffset",
            0
        )
    }

    /**
     * Read from the slider's layout range on first use; the log-scale tempo mapping below depends
     * on both bounds.
     */
    val tempoSliderMin: Int by lazy {
        requireView().findViewById<Slider>(R.id.tempo_slider).valueFrom.toInt()
    }

    val tempoSliderMax: Int by lazy {
        requireView().findViewById<Slider>(R.id.tempo_slider).valueTo.toInt()
    }

    /**
     * Each background is built on first access by a StatusBackgroundProvider bound to this
     * fragment.
     */
    val unprocessedDrawable = lazy(StatusBackgroundProvider(3, this))
    val successDrawable = lazy(StatusBackgroundProvider(2, this))
    val failedDrawable = lazy(StatusBackgroundProvider(0, this))
    val noMusicDrawable = lazy(StatusBackgroundProvider(1, this))

    /**
     * A fresh mutated copy on every access, so tinting one circle does not change the shared
     * drawable used elsewhere.
     */
    val circleDrawable: GradientDrawable
        get() = ContextCompat.getDrawable(requireContext(), R.drawable.circle)!!.mutate() as GradientDrawable

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the fragment itself so the handler can call back into it, for example to add the
        // picked image as a page.
        activityResultHandler.onActivityResult(requireContext(), this, requestCode, resultCode, data)
    }

    /**
     * Fades the padlock background for 250 ms, then reverses it 250 ms later. With two taps 100 ms
     * apart, the first tap's delayed reverse sees a stale token and skips, so only the second tap
     * reverses the fade. postDelayedSafe is tied to the view lifecycle, so the reverse is not run
     * against a destroyed view.
     */
    fun playPadlockTransition() {
        (requireView().findViewById<FrameLayout>(R.id.padlock).background as TransitionDrawable).resetTransition()
        (requireView().findViewById<FrameLayout>(R.id.padlock).background as TransitionDrawable).startTransition(250)
        val token = UUID.randomUUID()
        padlockAnimationToken = token
        PlayScoreDispatchers.MAIN_HANDLER.postDelayedSafe(Runnable {
            if (padlockAnimationToken == token) {
                (requireView().findViewById<FrameLayout>(R.id.padlock).background as TransitionDrawable).reverseTransition(
                    250
                )
            }
        }, 250L, viewLifecycleOwner.lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // State is restored before the autoplay check below, so a recreated fragment whose
        // autoplay already happened does not trigger it again.
        if (savedInstanceState != null) {
            autoplayOnFirstMidiLoadDone = savedInstanceState.getBoolean("AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE")
            autoplayOnNextMidiLoad = savedInstanceState.getBoolean("AUTOPLAY_ON_NEXT_MIDI_LOAD")
            pageIdBeingReplaced = savedInstanceState.getString("PAGE_ID_BEING_REPLACED")
            pageIndexBeingReplaced = savedInstanceState.getInt("PAGE_INDEX_BEING_REPLACED", -1).let { value ->
                when (value) {
                    -1 -> null
                    else -> value
                }
            }
        }
        // Marking it done immediately keeps a later recreation from re-arming autoplay.
        if (navArgs.autoplayOnFirstMidiLoad && !autoplayOnFirstMidiLoadDone) {
            autoplayOnFirstMidiLoadDone = true
            autoplayOnNextMidiLoad = true
        }
    }

    /**
     * Points the toolbar hints at their menu items, then shows only the hints that fit the current
     * state and hides the rest. With hints enabled and a writeable, multi-page, non-PDF document,
     * the padlock, staves, crop mask, choose pages, delete and recapture hints show, plus one hint
     * per visible add or recapture button. With hints disabled, every hint is hidden.
     */
    fun updateHints() {
        // These targets are menu item views in the activity toolbar, which exist only once the
        // menu is laid out; that is why onPrepareOptionsMenu posts this call instead of making it
        // directly.
        requireView().findViewById<HintTextView>(R.id.crop_mask_hint).target = requireActivity().findViewById(R.id.action_clickCropMask)
        requireView().findViewById<HintTextView>(R.id.choose_pages_hint).target = requireActivity().findViewById(R.id.action_clickChoosePages)
        requireView().findViewById<HintTextView>(R.id.pdf_pages_hint).target = requireActivity().findViewById(R.id.action_clickPdfPages)
        val allHintViews = listOf(
            R.id.crop_mask_hint,
            R.id.choose_pages_hint,
            R.id.pdf_pages_hint,
            R.id.padlock_hint,
            R.id.recapture_hint,
            R.id.delete_hint,
            R.id.staves_hint,
            R.id.import_fab_hint,
            R.id.camera_fab_hint,
            R.id.recapture_fab_hint
        ).map { requireView().findViewById<View>(it) }.toSet()
        // Starts empty; anything not added below ends up invisible.
        val relevantHintViews = mutableSetOf<View>()
        if (mainViewModel.isWriteableEnabled()) {
            relevantHintViews.apply {
                add(requireView().findViewById(R.id.padlock_hint))
                add(requireView().findViewById(R.id.staves_hint))
                val documentModel = documentModel
                // A locked or not-yet-loaded document only shows the padlock and staves hints.
                if (documentModel?.document?.config?.writeable == true) {
                    relevantHintViews.add(requireView().findViewById(R.id.crop_mask_hint))
                    // Multi-page PDFs get the PDF page hint. Image documents get the page and
                    // capture hints. A single-page PDF gets neither branch, so only the crop mask
                    // hint is added for it.
                    if (stateOwner.isPdf && !stateOwner.isSinglePagePdf) {
                        relevantHintViews.add(requireView().findViewById(R.id.pdf_pages_hint))
                    } else if (!stateOwner.isPdf) {
                        // Choosing and deleting pages only make sense when there is more than one
                        // page.
                        if (documentModel!!.document.config.pageCount > 1) {
                            relevantHintViews.add(requireView().findViewById(R.id.choose_pages_hint))
                            relevantHintViews.add(requireView().findViewById(R.id.delete_hint))
                        }
                        relevantHintViews.add(requireView().findViewById(R.id.recapture_hint))
                        // Button hints follow the buttons' current visibility, so they must be
                        // recomputed whenever a button is shown or hidden.
                        if (requireView().findViewById<FloatingActionButton>(R.id.fab_add_import).isVisible)
                            relevantHintViews.add(requireView().findViewById(R.id.import_fab_hint))
                        if (requireView().findViewById<FloatingActionButton>(R.id.fab_add_camera).isVisible)
                            relevantHintViews.add(requireView().findViewById(R.id.camera_fab_hint))
                        if (requireView().findViewById<FloatingActionButton>(R.id.fab_recapture).isVisible)
                            relevantHintViews.add(requireView().findViewById(R.id.recapture_fab_hint))
                    }
                }
            }
        }
        // Hidden hints use isInvisible rather than gone, so they keep their space in the layout.
        relevantHintViews.forEach { view -> view.isVisible = true }
        (allHintViews - relevantHintViews).forEach { view -> view.isInvisible = true }
    }

    /**
     * Reads the picked image's size and stream on the IO dispatcher, then hands both to the view
     * model to append a JPEG page. A security or IO failure, or a URI that yields no stream, shows
     * an error toast and leaves the screen. If the page is added at low resolution, the
     * image-too-small dialog opens with a result key carrying the new page id, so the page can be
     * deleted if the user discards it.
     */
    suspend fun successfullyObtainedPhoto(uri: Uri) {
        val (fileSize, inputStream) = try {
            withContext(Dispatchers.IO) {
                val fileSize = requireContext().fileSizeOf(uri)
                val inputStream = requireContext().contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    fileSize to inputStream
                } else {
                    // Converting the missing stream into an IOException lets it share the same
                    // failure path as a read error.
                    throw IOException("No input stream obtained from URI")
                }
            }
        } catch (securityException: SecurityException) {
            failedToObtainPhoto()
            return
        } catch (ioException: IOException) {
            failedToObtainPhoto()
            return
        }
        val newPageResult = mainViewModel.addJpgPageToDocument(
            inputStream,
            fileSize,
            stateOwner.documentId,
            null
        )
        // A null result means the page could not be added; the user is sent back after the toast.
        if (newPageResult == null) {
            Toast.makeText(
                requireContext(), getString(
                    R.string.toast_error,
                    getString(R.string.toast_failed_to_update)
                ), Toast.LENGTH_LONG
            ).show()
            // The back stack is only popped while this screen is still on top, so a screen the
            // user has already moved to is left alone.
            if (navController!!.isCurrentDestination(destinationId)) {
                navController!!.popBackStack()
            }
        } else if (newPageResult.warningTooLowResolution) {
            // The same current-destination check keeps the dialog from opening over another
            // screen.
            if (navController!!.isCurrentDestination(destinationId)) {
                navController!!.navigateWithResult(
                    NavigationMainDirections.actionImportImageTooSmall(null, false),
                    this@DocumentFragment,
                    ImageTooSmallResultKey(newPageResult.newPageId)
                )
            }
        }
    }

    /**
     * Shared failure path for a URI that cannot be read; it pops this screen only if it is still
     * on top.
     */
    private fun failedToObtainPhoto() {
        Toast.makeText(
            requireContext(), getString(
                R.string.toast_error,
                getString(R.string.toast_failed_to_get_photo_from_file)
            ), Toast.LENGTH_LONG
        ).show()
        if (navController!!.isCurrentDestination(destinationId)) {
            navController!!.popBackStack()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_document, menu)
    }

    /**
     * Returns true for every item it handles and false otherwise. Editing items (choose pages,
     * crop mask, PDF pages) require a writeable document and flash the padlock instead. Each
     * navigating item first launches a pause of MIDI playback on the view lifecycle scope, and the
     * navigation does not wait for that pause to finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_clickChoosePages -> {
                if (documentModel?.document?.config?.writeable == true) {
                    viewLifecycleOwner.lifecycleScope.launch { pauseMidiPlayback() }
                    if (navController!!.isCurrentDestination(destinationId)) {
                        navController!!.navigate(
                            R.id.action_clickChoosePages,
                            Bundle().apply { putString("documentId", stateOwner.documentId) },
                            null
                        )
                    }
                } else {
                    playPadlockTransition()
                }
                return true
            }
            // The crop mask screen opens on the page the user is looking at, identified by its
            // adapter position.
            R.id.action_clickCropMask -> {
                if (documentModel?.document?.config?.writeable == true) {
                    viewLifecycleOwner.lifecycleScope.launch { pauseMidiPlayback() }
                    val layoutManager = requireView()
                        .findViewById<RecyclerView>(R.id.music_recycler_view).layoutManager as LinearLayoutManager
                    // Prefers firstItemWithVisibleTop and falls back to the first visible
                    // position; -1 from the fallback means no child, which becomes an exception
                    // because a shown document always has at least one page.
                    val position = layoutManager.firstItemWithVisibleTop()
                        ?: layoutManager.findFirstVisibleItemPosition().let {
                            when (it) {
                                -1 -> null
                                else -> it
                            }
                        } ?: throw IllegalStateException(
                            "The recycler view had no children, so the document ${stateOwner.documentId} had no pages?"
                        )
                    // A position with no view is recorded to Crashlytics with the layout state,
                    // and a toast is shown; the click is still consumed.
                    val child = layoutManager.findViewByPosition(position)
                        ?: run {
                            val exception = IllegalStateException(
                                """
                                Failed to find visible child despite finding its position.
                                - position: $position
                                - firstItemWithVisibleTop: ${layoutManager.firstItemWithVisibleTop()}
                                - firstVisible: ${layoutManager.findFirstVisibleItemPosition()}
                                - childCount: ${layoutManager.childCount}
                                - pages: ${documentModel?.document?.config?.pageCount}
                                """.trimIndent()
                            )
                            Firebase.crashlytics.recordException(exception)
                            Toast.makeText(
                                requireContext(),
                                R.string.toast_error_no_detail,
                                Toast.LENGTH_SHORT
                            ).show()
                            return true
                        }
                    // Layout and adapter positions can differ while updates are pending, so the
                    // adapter position is asked of the child view itself; -1 means the child is
                    // not tied to any item.
                    val manualAdapterPosition = requireView()
                        .findViewById<RecyclerView>(R.id.music_recycler_view)
                        .getChildAdapterPosition(child)
                        .takeIf { adapterPosition -> adapterPosition != -1 }
                        ?: error("This child has a layout position but not an adapter position?")

                    if (navController!!.isCurrentDestination(destinationId)) {
                        navController!!.navigateWithResult(
                            ActionClickCropMask(stateOwner.documentId, manualAdapterPosition, null),
                            this@DocumentFragment,
                            CropMaskResultKey
                        )
                    }
                } else {
                    playPadlockTransition()
                }
                return true
            }
            R.id.action_clickExport -> {
                viewLifecycleOwner.lifecycleScope.launch { pauseMidiPlayback() }
                if (navController!!.isCurrentDestination(destinationId)) {
                    navController!!.navigate(
                        R.id.action_clickExport,
                        Bundle().apply { putString("documentId", stateOwner.documentId) },
                        null
                    )
                }
                return true
            }
            // Flips the hints flag held by the activity view model, then redraws the hints to
            // match straight away.
            R.id.action_clickHints -> {
                val writeableEnabled = !mainViewModel.isWriteableEnabled()
                mainViewModel.setWriteableFlag(writeableEnabled)
                updateHints()
                return true
            }
            R.id.action_clickOptions -> {
                viewLifecycleOwner.lifecycleScope.launch { pauseMidiPlayback() }
                if (navController!!.isCurrentDestination(destinationId)) {
                    navController!!.navigate(
                        R.id.action_clickOptions,
                        Bundle().apply { putString("documentId", stateOwner.documentId) },
                        null
                    )
                }
                return true
            }
            R.id.action_clickPdfPages -> {
                if (documentModel?.document?.config?.writeable == true) {
                    viewLifecycleOwner.lifecycleScope.launch { pauseMidiPlayback() }
                    if (navController!!.isCurrentDestination(destinationId)) {
                        navController!!.navigate(
                            R.id.action_clickPdfPages,
                            Bundle().apply {
                                putString("documentId", stateOwner.documentId)
                                // Opens the PDF page screen in its editing mode rather than as a
                                // preview.
                                putBoolean("isPreview", false)
                            },
                            null
                        )
                    }
                } else {
                    playPadlockTransition()
                }
                return true
            }
        }
        // Unhandled items return false so other menu handlers can still process them.
        return false
    }

    /**
     * The PDF pages item only appears for multi-page PDFs. Choose pages is hidden for PDFs and
     * disabled until a document with more than one page is loaded.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val documentModel = this.documentModel
        val pdfOptionItem = menu.findItem(R.id.action_clickPdfPages)
        pdfOptionItem.isVisible = stateOwner.isPdf && !stateOwner.isSinglePagePdf
        val choosePagesOptionItem = menu.findItem(R.id.action_clickChoosePages)
        choosePagesOptionItem.isVisible = !stateOwner.isPdf
        choosePagesOptionItem.isEnabled = documentModel?.let { it.document.config.pageCount > 1 }
            ?: false
        // Posted so the hints are updated after the menu views exist; postSafe ties the call to
        // the view lifecycle.
        PlayScoreDispatchers.MAIN_HANDLER.postSafe(Runnable { updateHints() }, viewLifecycleOwner.lifecycle)
    }

    /**
     * Rebuilds the recapture handler from the stored page id and index, which were saved in the
     * instance state in case the fragment was recreated while the permission dialog was showing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        recaptureResultFactory(this.pageIdBeingReplaced, this.pageIndexBeingReplaced).onRequestPermissionsResult(
            requireContext(),
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Writes the keys that onCreate reads back; a null index is stored as -1.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE", autoplayOnFirstMidiLoadDone)
        outState.putBoolean("AUTOPLAY_ON_NEXT_MIDI_LOAD", autoplayOnNextMidiLoad)
        outState.putString("PAGE_ID_BEING_REPLACED", pageIdBeingReplaced)
        outState.putInt("PAGE_INDEX_BEING_REPLACED", pageIndexBeingReplaced ?: -1)
    }

    /**
     * Stores the target page before the permission check, because the result may arrive in a later
     * callback or after recreation.
     */
    private fun recapturePage(pageId: String, pageIndex: Int) {
        pageIdBeingReplaced = pageId
        pageIndexBeingReplaced = pageIndex
        recaptureResultFactory(pageIdBeingReplaced, pageIndexBeingReplaced).checkPermissions(requireContext(), this)
    }

    /**
     * Removes the page from the adapter's list at once, so the row disappears before
     * deletePageCoroutine finishes. With pages A, B and C and B deleted, the list shows A and C
     * immediately; the document's own update then brings the list to its final state.
     */
    private fun deletePage(pageId: String) {
        (requireView().findViewById<RecyclerView>(R.id.music_recycler_view).adapter as PageAdapter).apply {
            val pages = currentList.filter { it.pageId != pageId }
            submitList(pages)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            deletePageCoroutine(this@DocumentFragment, pageId)
        }
    }

    /**
     * Wires the page list, its scroll tracking and the playback controls, then starts three
     * view-lifecycle jobs: applying document state to the adapter, showing document status, and a
     * one-off check that locks the document and fills the metadata and tempo fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        val adapter = PageAdapter(
            viewLifecycleOwner.lifecycleScope,
            mainViewModel,
            ::recapturePage,
            ::deletePage
        )

        with(requireView().findViewById<RecyclerView>(R.id.music_recycler_view)) {
            this.layoutManager = layoutManager
            this.adapter = adapter
            // Adds bottom padding so the last page can scroll up to the top of the list.
            addItemDecoration(BottomPaddingDecoration(context))
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // The scroll time is stamped when a drag starts and when settling starts,
                    // unless the settling is the playback's own auto-scroll.
                    // Starting a drag also closes any open swipe row and stops the app bar
                    // animation, so the user's scroll is not fought.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                isAutoScrolling = false
                            }
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                isAutoScrolling = false
                                lastScrollNanos = System.nanoTime()
                                adapter.closeOtherSwipeLayouts(null)
                                appBarAnimator.cancel()
                            }
                            RecyclerView.SCROLL_STATE_SETTLING -> {
                                if (!isAutoScrolling) {
                                    lastScrollNanos = System.nanoTime()
                                }
                            }
                        }
                    }
                }
            )
            // Lets the list's scrolling drive the collapsing app bar in the coordinator layout.
            isNestedScrollingEnabled = true
        }

        // Registered before any list is submitted, so the observer sees every change to the
        // adapter's data.
        val scrollToPositionObserver = ScrollToPositionObserver(layoutManager)
        adapter.registerAdapterDataObserver(scrollToPositionObserver)

        // Waits until the shared MIDI player signals readiness before attaching the controls and
        // touch listeners, so taps made before then cannot reach a player that is not ready. The
        // cursor and loop are copied first, so the pages show the current playback state.
        viewLifecycleOwner.lifecycleScope.launch {
            DocumentAwareMidiPlayer.readySignal.await()
            documentFragmentViewModel.midiPlayer = DocumentAwareMidiPlayer
            adapter.setCursor(DocumentAwareMidiPlayer.getPlaybackLocation())
            adapter.setLoop(DocumentAwareMidiPlayer.getLoop())

            requireView()
                .findViewById<ImageView>(R.id.play)
                .setOnClickListener(DocumentFragmentActionClickListener(0, this@DocumentFragment))
            requireView()
                .findViewById<ImageView>(R.id.pause)
                .setOnClickListener(DocumentFragmentActionClickListener(1, this@DocumentFragment))
            requireView()
                .findViewById<ImageView>(R.id.rewind_to_start)
                .setOnClickListener(StopPlaybackClickListener(adapter, this@DocumentFragment))
            requireView()
                .findViewById<DragOnlySlider>(R.id.tempo_slider)
                .addOnChangeListener(DocumentFragmentSliderListener(this@DocumentFragment))
            requireView()
                .findViewById<RecyclerView>(R.id.music_recycler_view)
                .addOnItemTouchListener(DocumentFragmentDragListener(this@DocumentFragment, adapter))
            requireView()
                .findViewById<RecyclerView>(R.id.music_recycler_view)
                .addOnItemTouchListener(ScrollTouchListener(this@DocumentFragment, adapter))
            // The observer is registered with the view lifecycle owner, so playback events are
            // tied to this view's lifetime.
            DocumentAwareMidiPlayer.commandChannel.send(
                DocumentAwareMidiPlayer.PlayerCommand.AddObserver(
                    viewLifecycleOwner,
                    MidiPlaybackListener(
                        this@DocumentFragment,
                        layoutManager,
                        adapter
                    )
                )
            )
        }
        viewLifecycleOwner.launchWithLifecycle {
            // collectLatest abandons an update still in progress when newer document state
            // arrives.
            documentFragmentViewModel.documentState.value.collectLatest { updateDocumentState(adapter, it) }
        }
        // Created once outside the collector, so each emission's continuation can reuse the same
        // rotate animation reference.
        val rotateAnimation = Ref.ObjectRef<RotateAnimation>()
        viewLifecycleOwner.launchWithLifecycle {
            documentWithFeatures.collectLatest { DocumentStatusUpdateContinuation(this@DocumentFragment, rotateAnimation)(it) }
        }
        // Runs once, after start. A writeable document is re-locked when it needs a feature the
        // user lacks: a PDF without the PDF feature, more than one page without multi-page, or
        // more than two staves without all-staves. Only the first matching rule applies, and the
        // staves rule is only checked when processing succeeded with music.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val documentModel = mainViewModel.getDocumentByIdSuspend(stateOwner.documentId)
            val features = mainViewModel.getFeaturesSnapshotOrSuspend()
            val status = documentModel.document.processStatus
            val config = documentModel.document.config
            if (config.writeable) {
                if (config.pdfPresent && ScoreFeature.pdf !in features) {
                    Log.i(
                        TAG,
                        "Document was unlocked yet it was a PDF and the user doesn't have the PDF feature, locking ${stateOwner.documentId}"
                    )
                    mainViewModel.updateWriteable(stateOwner.documentId, false)
                } else if (documentModel.document.config.pageCount > 1 && ScoreFeature.multipage !in features) {
                    Log.i(
                        TAG,
                        "Document was unlocked yet it was multi-page and the user doesn't have the multi-page feature, locking: ${stateOwner.documentId}"
                    )
                    mainViewModel.updateWriteable(stateOwner.documentId, false)
                } else if (status == DocumentConfigWithProcessResults.DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC) {
                    val pages = documentModel.document.fullResults?.pages
                    // The staff count is taken from the first page that has any staves. For
                    // example, with 3 staves and no all-staves feature the document is locked;
                    // with 2 it stays writeable.
                    val firstPage = pages?.values?.find { it.staffCount > 0 }
                    val staffCount = firstPage?.staffCount ?: 0
                    if (staffCount > 2 && ScoreFeature.allstaves !in features) {
                        Log.i(
                            TAG,
                            "Document was unlocked yet it had more than two staves and the user doesn't have the all-staves feature, locking: ${stateOwner.documentId}"
                        )
                        mainViewModel.updateWriteable(stateOwner.documentId, false)
                    }
                }
            }
            // The saved title and composer are written before the text watchers are added, so
            // filling the fields does not count as a user edit.
            requireView().findViewById<TextInputLayout>(R.id.metadata_workTitle).editText!!.setText(
                documentModel.document.config.metadata.workTitle
            )
            requireView().findViewById<TextInputLayout>(R.id.metadata_composer).editText!!.setText(
                documentModel.document.config.metadata.composer
            )
            requireView().findViewById<TextInputLayout>(R.id.metadata_workTitle).editText!!.addTextChangedListener(TitleTextWatcher(this@DocumentFragment))
            requireView().findViewById<TextInputLayout>(R.id.metadata_composer).editText!!.addTextChangedListener(NameTextWatcher(this@DocumentFragment))
            requireView().findViewById<TextView>(R.id.tempo_readout).text =
                requireContext().getString(
                    R.string.fragment_document_tempo_readout,
                    documentModel.document.config.userTempo
                )
            // With a slider from 0 to 100 and a tempo of 60, log10(60) - 1 ≈ 0.778, which divided
            // by log10(600) - 1 ≈ 1.778 gives ≈ 0.438, so the slider sits at about 43.8.
            val tempoSlider = requireView().findViewById<Slider>(R.id.tempo_slider)
            // The tempo maps onto the slider on a log scale between 10 and 600.
            val userTempo = documentModel.document.config.userTempo
            val sliderMin = tempoSliderMin
            val sliderMax = tempoSliderMax
            val tempoFraction = (log10(userTempo.toDouble()) - log10(10.0)) / (log10(600.0) - log10(10.0))
            tempoSlider.value = ((sliderMax - sliderMin.toDouble()) * tempoFraction + sliderMin).toFloat()
        }
    }

    /**
     * Maps a point in list coordinates to a bar index for the given layout type. It finds the page
     * under the point, moves into page-view coordinates, then into image coordinates using the
     * overlay's offset and scale, then relative to the scaled mask origin. A bar whose bounding
     * box contains the point is returned at once; otherwise the nearest bar wins. The result is
     * null when there is no page, layout, scale or offset, when the point falls outside the image,
     * or when the layout has no bars.
     */
    fun barIndexAtPoint(point: PointF, barInfoType: DocumentProcessResults.BarType): Int? {
        val child = requireView().findViewById<RecyclerView>(R.id.music_recycler_view)
            .findChildViewUnder(point.x, point.y) ?: return null
        val overlay = (requireView().findViewById<RecyclerView>(R.id.music_recycler_view)
            .getChildViewHolder(child) as PageViewHolder).overlay
        // Subtracting the child's top turns list coordinates into coordinates inside that page's
        // view.
        val viewPoint = PointF(point.x + 0f, point.y + -child.top.toFloat())
        // Ordinal 0 selects the first layout and ordinal 1 the second; any other bar type throws.
        val layout = when (barInfoType.ordinal) {
            0 -> overlay.firstLayout
            1 -> overlay.secondLayout
            else -> throw NoWhenBranchMatchedException()
        } ?: return null
        val scale = overlay.getScale(barInfoType) ?: return null

        // Convert the point in the page view to a point in the displayed image.
        val imageLayout = when (barInfoType.ordinal) {
            0 -> overlay.firstLayout
            1 -> overlay.secondLayout
            else -> throw NoWhenBranchMatchedException()
        }
        var imagePoint: PointF? = null
        if (imageLayout != null) {
            val imageScale = overlay.getScale(barInfoType)
            if (imageScale != null) {
                val imageOffset = overlay.getOffset(barInfoType)
                if (imageOffset != null) {
                    val imageSize = SizeF(
                        imageLayout.pageSize.width * imageScale,
                        imageLayout.pageSize.height * imageScale
                    )
                    val x = viewPoint.x - imageOffset.x
                    val y = viewPoint.y - imageOffset.y
                    // The bounds are strict, so a point exactly on the image edge counts as
                    // outside.
                    if (x > 0f && x < imageSize.width && y > 0f && y < imageSize.height) {
                        imagePoint = PointF(x, y)
                    } else {
                        Log.i(TAG, "View point was somehow out of the image: $viewPoint $imageSize")
                    }
                }
            }
        }
        if (imagePoint == null) {
            return null
        }

        // Bar quads are measured from the mask's top-left corner, so the point is shifted by that
        // corner at the same scale.
        val origin = layout.maskTopLeft.scale(scale)
        val pagePoint = PointF(imagePoint.x + -origin.x, imagePoint.y + -origin.y)
        var closestBarIndex: Int? = null
        var closestDistance: Float? = null
        for (bar in layout.bars) {
            val quad = layout.getBarQuad(bar.barIndex, scale) ?: continue
            // The test uses the axis-aligned box around the quad, taking the outermost corner on
            // each side, so a slanted bar is hit anywhere inside its bounding box.
            if (pagePoint.x > min(quad.topLeft.x, quad.bottomLeft.x) && pagePoint.x < max(quad.topRight.x, quad.bottomRight.x)
                && pagePoint.y > min(quad.topLeft.y, quad.topRight.y) && pagePoint.y < max(quad.bottomLeft.y, quad.bottomRight.y)
            ) {
                return bar.barIndex
            }
            // Distance is measured to a box whose edges are the averages of each side's two
            // corners, and it is zero on an axis where the point lies between those edges.
            val left = (quad.topLeft.x + quad.bottomLeft.x) / 2f
            val horizontalDistance = if (pagePoint.x < left) {
                left - pagePoint.x
            } else {
                val right = (quad.topRight.x + quad.bottomRight.x) / 2f
                if (pagePoint.x > right) pagePoint.x - right else 0f
            }
            val top = (quad.topLeft.y + quad.topRight.y) / 2f
            val verticalDistance = if (pagePoint.y < top) {
                top - pagePoint.y
            } else {
                val bottom = (quad.bottomLeft.y + quad.bottomRight.y) / 2f
                if (pagePoint.y > bottom) pagePoint.y - bottom else 0f
            }
            // Uses the larger of the two gaps. With a box from x 100 to 200 and y 50 to 150, the
            // point (230, 40) is 30 away horizontally and 10 vertically, so its distance is 30.
            // The strict comparison below keeps the earlier bar on a tie.
            val distance = max(horizontalDistance, verticalDistance)
            closestDistance?.let {
                if (distance < it) {
                    closestDistance = distance
                    closestBarIndex = bar.barIndex
                }
            } ?: run {
                closestDistance = distance
                closestBarIndex = bar.barIndex
            }
        }
        return closestBarIndex
    }

    /**
     * Key for the crop mask screen's result. It is a singleton, and unparceling always returns the
     * same object, so comparisons by identity still work after the key has been through a Parcel.
     */
    object CropMaskResultKey : ResultsHandler {

        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskResultKey> = object : Parcelable.Creator<CropMaskResultKey> {
            override fun createFromParcel(parcel: Parcel): CropMaskResultKey {
                // Consumes the marker int that writeToParcel writes, so the parcel is read back in
                // step.
                parcel.readInt()
                return CropMaskResultKey
            }

            override fun newArray(size: Int): Array<CropMaskResultKey?> {
                return arrayOfNulls(size)
            }
        }

        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            // The cast throws if the registry delivers any other result type; the result itself is
            // only logged.
            results as CropMaskFragment.Results
            Log.i(TAG, "CropMaskFragment returned $results")
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Key for camera results. A failure is only logged. A success scrolls to the page that was
     * replaced, or to the last page for a new one, and sets autoplay for the next MIDI load.
     */
    object CameraResultKey : ResultsHandler {

        @JvmField
        val CREATOR: Parcelable.Creator<CameraResultKey> = object : Parcelable.Creator<CameraResultKey> {
            override fun createFromParcel(parcel: Parcel): CameraResultKey {
                parcel.readInt()
                return CameraResultKey
            }

            override fun newArray(size: Int): Array<CameraResultKey?> {
                return arrayOfNulls(size)
            }
        }

        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            results as CameraFragment.CaptureResult
            val fragment = caller as DocumentFragment
            if (results is CameraFragment.CaptureResult.Failed) {
                Log.i(TAG, "CameraFragment failed: ${results.cause}")
            } else if (results is CameraFragment.CaptureResult.Success) {
                // With no replaced index the new page is the last item; with 5 pages, for example,
                // the list scrolls to position 4 with its top aligned to the top of the list.
                val position = results.replacedPageIndex ?: (fragment.requireView()
                    .findViewById<RecyclerView>(R.id.music_recycler_view)
                    .adapter!!.itemCount - 1)
                (fragment.requireView()
                    .findViewById<RecyclerView>(R.id.music_recycler_view)
                    .layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(position, 0)
                fragment.autoplayOnNextMidiLoad = true
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Carries the id of the low-resolution page through the parcel, so a discard answer can still
     * delete that page after recreation.
     */
    class ImageTooSmallResultKey(val pageId: String) : ResultsHandler {

        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            results as ImageTooSmallDialogFragment.ImageTooSmallResult
            val fragment = caller as DocumentFragment
            if (results.discard) {
                // The delete runs on the view lifecycle scope, so it is cancelled if the view is
                // destroyed first.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    deleteTooSmallPage(fragment, this@ImageTooSmallResultKey)
                }
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(pageId)
        }

        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * lookup needs.
         */
        companion object CREATOR : Parcelable.Creator<ImageTooSmallResultKey> {
            override fun createFromParcel(parcel: Parcel): ImageTooSmallResultKey {
                return ImageTooSmallResultKey(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ImageTooSmallResultKey?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Pairs one document snapshot with the feature set it was emitted with, as produced by
     * documentWithFeatures.
     */
    data class DocumentModelAndFeatures(
        val documentModel: DocumentModel,
        val features: Set<ScoreFeature>
    )

    /**
     * Every flag defaults to false, so the diff callback only needs to switch on the ones that
     * apply.
     */
    data class ChangePayload(
        val indexChanged: Boolean = false,
        val layoutInfoChanged: Boolean = false,
        val swipeDirectionsChanged: Boolean = false,
        val canRotateChanged: Boolean = false,
    )

    /**
     * Caches the row's views once per holder. pageNumber holds the page index it was last bound
     * to.
     */
    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val swipeLayout: SwipeLayout = view.findViewById(R.id.swipe_layout)
        val deleteBackground: View = view.findViewById(R.id.delete_background)
        val recaptureBackground: View = view.findViewById(R.id.recapture_background)
        val foreground: ViewGroup = view.findViewById(R.id.foreground)
        val overlay: ScoreImageOverlay = view.findViewById(R.id.page_overlay)
        val imageView: RotateOrScaleImageView = view.findViewById(R.id.page_image)
        val pageNumberText: TextView = view.findViewById(R.id.page_number)
        var pageNumber: Int? = null
        /**
         * Passed to bindImage through getter and setter lambdas, so the image-loading call can
         * read and replace the holder's current job.
         */
        var job: Job? = null
    }

    /**
     * Binds pages from the submitted list, shares the playback cursor and loops with every bound
     * page, and hands the swipe-to-delete and swipe-to-recapture actions back to the fragment.
     * documentModel must be set before any bind, because binding reads it with a non-null
     * assertion.
     */
    class PageAdapter(
        val coroutineScope: CoroutineScope,
        val activityViewModel: MainActivityViewModel,
        val recapturePageAction: (String, Int) -> Unit,
        val deletePageAction: (String) -> Unit
    ) : ListAdapter<DocumentFragmentViewModel.UiPage, PageViewHolder>(pageDiffCallback) {

        /**
         * The cursor and both loops are kept here so holders bound later start with the current
         * values; the setters also push each change to holders already bound.
         */
        private var cursor: DocumentAwareMidiPlayer.ScoreBarLocation? = null

        private var prospectiveLoop: DocumentAwareMidiPlayer.Loop? = null

        private var loop: DocumentAwareMidiPlayer.Loop? = null

        /**
         * Set in onAttachedToRecyclerView; bindImage and anySwipeOpen need the adapter to be
         * attached first.
         */
        lateinit var recyclerView: WeakReference<RecyclerView>

        var documentModel: DocumentModel? = null

        /**
         * Weak references to bound holders, used to push playback state and close swipes.
         * WeakReference compares by identity, so rebinding a holder adds another entry;
         * onViewRecycled removes entries for the recycled holder.
         */
        var pageHolders: MutableSet<WeakReference<PageViewHolder>> = mutableSetOf()

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            this.recyclerView = WeakReference(recyclerView)
            WeakReference(recyclerView.layoutManager as LinearLayoutManager)
        }

        /**
         * With an empty payload list this falls back to a full bind. Otherwise each flag set in
         * any payload refreshes just that part. Payloads other than ChangePayload throw, because
         * this adapter only ever emits ChangePayload.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: MutableList<Any>) {
            val page = currentList[position]
            @Suppress("UNCHECKED_CAST")
            val changePayloads = (if (payloads.all { it is ChangePayload }) payloads as List<ChangePayload> else null)
                ?: throw ClassCastException("Not all elements were of the given type.")
            if (payloads.isEmpty()) {
                Log.i(TAG, "Full rebind: $position $holder")
                onBindViewHolder(holder, position)
            } else {
                Log.i(TAG, "Partial rebind: $position $holder $changePayloads")
                // A changed index also re-renders the image, because the render is requested by
                // page index.
                if (changePayloads.any(ChangePayload::indexChanged)) {
                    Log.i(TAG, "indexChanged ${page.pageIndex}")
                    holder.pageNumber = page.pageIndex
                    holder.pageNumberText.text = page.pageNumber
                    bindImage(holder, page, documentModel!!, isScrolledTo = false)
                }
                if (changePayloads.any(ChangePayload::layoutInfoChanged)) {
                    Log.i(TAG, "layoutInfoChanged ${page.fullLayoutInfo} ${page.singlePageLayoutInfo}")
                    holder.overlay.setLayouts(page.fullLayoutInfo, page.singlePageLayoutInfo)
                }
                if (changePayloads.any(ChangePayload::swipeDirectionsChanged)) {
                    // Bit 1 allows swiping to delete, bit 2 swiping to recapture.
                    var swipeDirections = if (page.canDelete) 1 else 0
                    if (page.canRecapture) {
                        swipeDirections = swipeDirections or 2
                    }
                    holder.swipeLayout.currentDirection = swipeDirections
                }
                if (changePayloads.any(ChangePayload::canRotateChanged)) {
                    Log.i(TAG, "canRotateChanged ${page.canRotate}")
                    holder.imageView.rotationGestureEnabled = page.canRotate
                }
            }
        }

        /**
         * Renders the page at twice the list's width and binds it to the image view, with a
         * placeholder while it loads. For a list 1080 px wide the page is rendered 2160 px wide.
         * The transform is reset first, so a rotation or zoom from the holder's previous page does
         * not carry over.
         */
        fun bindImage(
            holder: PageViewHolder,
            page: DocumentFragmentViewModel.UiPage,
            documentModel: DocumentModel,
            isScrolledTo: Boolean
        ) {
            Log.i(TAG, "bindImage($holder, ${page.pageId}, ${documentModel.documentId}, $isScrolledTo")
            val width = recyclerView.get()!!.width * 2
            holder.imageView.resetTransform()
            activityViewModel.bindImage(
                coroutineScope,
                holder.imageView,
                activityViewModel.renderPage(
                    documentModel,
                    DocumentModel.PageSpecifier.Index(page.pageIndex),
                    width
                ),
                PlaceholderDrawableFactory(page),
                NullResultFunction,
                { holder.job },
                { job -> holder.job = job },
                isScrolledTo
            )
        }

        /**
         * Closes every open swipe row except the given holder's, with animation; passing null
         * closes them all, as a starting drag does.
         */
        fun closeOtherSwipeLayouts(exceptHolder: PageViewHolder?) {
            pageHolders
                .mapNotNull(WeakReference<PageViewHolder>::get)
                .filter { holder -> holder != exceptHolder }
                .forEach { holder ->
                    if (!holder.swipeLayout.isClosed) {
                        holder.swipeLayout.close(true)
                    }
                }
        }

        /**
         * Checks only rows currently attached to the list, not every holder in pageHolders;
         * returns false if the list is gone.
         */
        fun anySwipeOpen(): Boolean {
            val view = recyclerView.get() ?: return false
            return view.children
                .mapNotNull { child -> view.getChildViewHolder(child) as? PageViewHolder }
                .any { holder -> holder.swipeLayout.isLeftOpen || holder.swipeLayout.isRightOpen }
        }

        /**
         * Full bind: applies every page field, the current playback overlays and fresh swipe
         * listeners, and records the holder for later updates.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            val uiPage = currentList[position]
            holder.pageNumber = uiPage.pageIndex
            holder.pageNumberText.text = uiPage.pageNumber
            // Uses the same bit layout as the partial rebind: a page that can be both deleted and
            // recaptured gets 3.
            var swipeDirections = if (uiPage.canDelete) 1 else 0
            if (uiPage.canRecapture) {
                swipeDirections = swipeDirections or 2
            }
            holder.swipeLayout.currentDirection = swipeDirections
            holder.overlay.setLayouts(uiPage.fullLayoutInfo, uiPage.singlePageLayoutInfo)
            holder.overlay.cursor = cursor
            holder.overlay.prospectiveLoop = prospectiveLoop
            holder.overlay.loop = loop
            holder.imageView.overlayViews = listOf(WeakReference(holder.overlay))
            holder.imageView.rotationGestureEnabled = uiPage.canRotate
            bindImage(holder, uiPage, documentModel!!, isScrolledTo = true)
            // A reused holder may still be open from its previous page, so it is closed without
            // animation before being shown.
            if (!holder.swipeLayout.isClosed) {
                holder.swipeLayout.close(false)
            }
            // The background and foreground clicks are only live while the row is open and are
            // cleared on close. Direction 1 enables delete and direction 2 recapture, matching the
            // bits set above. The actions use the page values captured at this full bind.
            holder.swipeLayout.setOnActionsListener(object : SwipeLayout.SwipeActionsListener {
                override fun onClose() {
                    holder.foreground.setOnClickListener(null)
                    holder.deleteBackground.setOnClickListener(null)
                    holder.recaptureBackground.setOnClickListener(null)
                }

                override fun onOpen(direction: Int, isContinuous: Boolean) {
                    // Opening one row closes the others, so at most one swipe row is open at a
                    // time.
                    closeOtherSwipeLayouts(holder)
                    holder.foreground.setOnClickListener { holder.swipeLayout.close(true) }
                    if (direction == 1) {
                        holder.deleteBackground.setOnClickListener { deletePageAction(uiPage.pageId) }
                        holder.recaptureBackground.setOnClickListener(null)
                    } else if (direction == 2) {
                        holder.deleteBackground.setOnClickListener(null)
                        holder.recaptureBackground.setOnClickListener {
                            recapturePageAction(uiPage.pageId, uiPage.pageIndex)
                        }
                    }
                }
            })
            holder.imageView.onRotationFinishedListener = RotationChangeHandler(holder, this)
            pageHolders.add(WeakReference(holder))
        }

        /**
         * Stores the value for future binds and pushes it to every holder that is still alive;
         * setLoop and setProspectiveLoop below follow the same pattern.
         */
        fun setCursor(newCursor: DocumentAwareMidiPlayer.ScoreBarLocation?) {
            cursor = newCursor
            pageHolders.mapNotNull(WeakReference<PageViewHolder>::get).forEach { holder ->
                holder.overlay.cursor = newCursor
            }
        }

        fun setLoop(newLoop: DocumentAwareMidiPlayer.Loop?) {
            loop = newLoop
            pageHolders.mapNotNull(WeakReference<PageViewHolder>::get).forEach { holder ->
                holder.overlay.loop = newLoop
            }
        }

        fun setProspectiveLoop(newProspectiveLoop: DocumentAwareMidiPlayer.Loop?) {
            prospectiveLoop = newProspectiveLoop
            pageHolders.mapNotNull(WeakReference<PageViewHolder>::get).forEach { holder ->
                holder.overlay.prospectiveLoop = newProspectiveLoop
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            return LayoutInflater.from(parent.context).inflate(R.layout.music_item_view, parent, false)
                .let(::PageViewHolder)
        }

        /**
         * Closes a swiped row as it leaves the window, so it does not return open.
         */
        override fun onViewDetachedFromWindow(holder: PageViewHolder) {
            if (!holder.swipeLayout.isClosed) {
                holder.swipeLayout.close(false)
            }
        }

        /**
         * Drops the recycled holder's entries through ActiveFragmentFilter, so playback updates
         * stop reaching a holder that no longer shows this page.
         */
        override fun onViewRecycled(holder: PageViewHolder) {
            pageHolders.removeIf(ActiveFragmentFilter(holder))
        }
    }

    /**
     * Adds space under the last page only: enough for that page to scroll up to the top of the
     * list, and never less than one normal floating action button plus its margin.
     */
    class BottomPaddingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

        /**
         * Lazy because the decoration is built before any layout pass and the value never changes.
         */
        private val bottomPadding by lazy {
            context.resources.getDimensionPixelOffset(R.dimen.design_fab_size_normal) +
            context.resources.getDimensionPixelOffset(R.dimen.fab_margin)
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            if (adapterPosition == parent.adapter!!.itemCount - 1) {
                // Pad the last page so that it can be scrolled up to the top of the list.
                val page =
                    (parent.adapter as PageAdapter).let {
                        // currentList can briefly disagree with the position during updates; a
                        // missing page is treated as having no size.
                        try {
                            it.currentList[adapterPosition]
                        } catch (outOfBounds: IndexOutOfBoundsException) {
                            null
                        }
                    }
                val pageSize = page?.rotatedFullPageSize?.let { it.width to it.height }
                val aspectRatio = if (pageSize == null) {
                    0f
                } else {
                    pageSize.second.toFloat() / pageSize.first.toFloat()
                }
                // With a list 1080 wide and 1920 tall and a page 2480 wide and 3508 tall, the
                // ratio is about 1.414 and the page height about 1527, leaving 393 px of padding
                // unless bottomPadding is larger. With no size the ratio is 0, so the padding is
                // the full list height.
                val pageHeight = (parent.width * aspectRatio).toInt()
                outRect.set(0, 0, 0, (parent.height - pageHeight).coerceAtLeast(bottomPadding))
            } else {
                // Every other row needs an explicit zero, because the Rect passed in may carry
                // values from an earlier call.
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
