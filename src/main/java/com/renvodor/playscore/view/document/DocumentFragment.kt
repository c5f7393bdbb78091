/*
 * Shows one document's pages in a vertical RecyclerView and connects the toolbar menu to the
 * page-editing, export and PDF-page destinations. It also runs the metronome panel, count-in,
 * playback and lock overlay from MainViewModel flows. DocumentViewModel supplies the document
 * record, status text, menu state, scroll requests and the options badge count. Each collected
 * value is stored in a field that updateHintVisibility reads to decide which onboarding hints
 * appear. Editing actions require the record's header to be editable, and otherwise the padlock
 * flashes. Autoplay and page-replacement state are kept in the saved-instance bundle, and photo
 * import goes through a shared companion launcher that calls back into importPhoto.
 */
package com.renvodor.playscore.view.document

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.R
import databinding.FragmentDocumentBinding
import document.ChoosePagesAction
import document.CropMaskAction
import document.DocumentFragmentArgs
import document.NavigationFragment
import document.PageAdapter
import document.PdfPagesAction
import documents.DocumentInfo
import extensions.isOnDestination
import extensions.navigateFrom
import extensions.postWithLifecycle
import extensions.visiblePageFractions
import helpers.ActivityResultLauncherHolder
import helpers.PageDataSource
import helpers.PermissionRequestHolder
import helpers.SpacingDecoration
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import main.CameraAction
import main.ExportAction
import main.MainThread
import midi.DocumentAwareMidiPlayer
import observers.HandlerCallbackObserver
import viewmodel.DocumentViewModel
import viewmodel.MainViewModel

/**
 * Reads navigation arguments for the document id, the PDF flags and autoplay, and gets its player
 * and page source by field injection.
 */
class DocumentFragment : NavigationFragment() {

    private val args: DocumentFragmentArgs by navArgs()

    @Inject
    lateinit var documentAwareMidiPlayer: DocumentAwareMidiPlayer

    @Inject
    lateinit var pageDataSource: PageDataSource

    private val mainViewModel: MainViewModel by activityViewModels()
    private val documentViewModel: DocumentViewModel by viewModels(
        extrasProducer = { defaultViewModelCreationExtras },
    )

    private var _binding: FragmentDocumentBinding? = null
    /**
     * Throws if read while _binding is null. onDestroyView does not clear _binding, so a recreated
     * view reuses the same inflated hierarchy and the listeners attached to it.
     */
    private val binding get() = _binding!!

    private var badgeView: TextView? = null

    /**
     * Created once per fragment instance, so it outlives view recreation just as the binding does.
     */
    private val pageAdapter: PageAdapter by lazy {
        PageAdapter()
    }

    /**
     * True while the list is dragging or settling, and false only in SCROLL_STATE_IDLE.
     */
    private var isScrolling: Boolean = false
    private val midiLoadMutex = Mutex()
    private var midiLoadJob: Job? = null
    private var isPlaying: Boolean = false

    private val statusReadyDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.GREEN) }
    }
    private val statusProcessingDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.YELLOW) }
    }
    private val statusErrorDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.RED) }
    }
    private val statusIdleDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.GRAY) }
    }

    private var documentInfo: DocumentInfo? = null

    /**
     * Identifies the page a replacement flow targets. It survives recreation through the bundle so
     * that a permission result arriving later can still reach the right page.
     */
    private var pageIdBeingReplaced: String? = null
    private var pageIndexBeingReplaced: Int? = null
    private var isMidiLoaded: Boolean = false
    private var midiLoadedAt: Long? = null

    private val statusOfflineDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.DKGRAY) }
    }
    private val statusUploadingDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(requireContext().getColor(R.color.blue)) }
    }
    private val statusLockedDrawable: GradientDrawable by lazy {
        circleDrawable.apply { setColor(Color.BLACK) }
    }

    /**
     * Makes args.autoplay arm playback at most once per fragment, even after the fragment is
     * recreated.
     */
    private var autoplayOnFirstMidiLoadDone: Boolean = false
    /**
     * One-shot flag, cleared by the first non-null MIDI file emitted while it is set.
     */
    private var autoplayOnNextMidiLoad: Boolean = false

    private var choosePagesItem: MenuItem? = null
    private var setStavesItem: MenuItem? = null

    // Identifies the latest padlock flash so an older delayed reverse is ignored
    private var flashToken: UUID? = null
    private var scrollJob: Job? = null
    private var badgeJob: Job? = null

    /**
     * Cancels any pending scroll, so when requests arrive quickly only the latest index is
     * applied.
     */
    fun scrollToPage(pageIndex: Int) {
        scrollJob?.cancel()
        scrollJob = lifecycleScope.launch(Dispatchers.Main) {
            binding.musicRecyclerView.scrollToPosition(pageIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The bundle holds the values written by onSaveInstanceState. A fresh start skips this
        // block and keeps the field defaults.
        if (savedInstanceState != null) {
            autoplayOnFirstMidiLoadDone = savedInstanceState
                .getBoolean(AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE_KEY)
            autoplayOnNextMidiLoad = savedInstanceState.getBoolean(AUTOPLAY_ON_NEXT_MIDI_LOAD_KEY)
            pageIdBeingReplaced = savedInstanceState
                .getString(PAGE_ID_BEING_REPLACED_KEY)
            val indexBeingReplaced = savedInstanceState
                .getInt(PAGE_INDEX_BEING_REPLACED_KEY, -1)
            // -1 marks "no page", the value onSaveInstanceState writes for a null index, and it
            // maps back to null here.
            pageIndexBeingReplaced = if (indexBeingReplaced == -1) null else indexBeingReplaced
        }

        // Example: on first creation with autoplay true, both flags become true. After a rotation
        // the restored done flag stays true, so the next-load flag is not armed again. It keeps
        // whatever value was saved, which is false if playback already started.
        if (args.autoplay) {
            if (!autoplayOnFirstMidiLoadDone) {
                autoplayOnFirstMidiLoadDone = true
                autoplayOnNextMidiLoad = true
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_document, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflation and list setup run only on the first call, and later view recreations return
        // the retained root.
        if (_binding == null) {
            _binding = FragmentDocumentBinding.inflate(inflater, container, false)

            binding.musicRecyclerView.doOnLayout {
                // The render width is twice the laid-out list width, for example 1080 px wide
                // gives 2160.
                mainViewModel.renderWidth = it.width * 2
            }

            binding.musicRecyclerView.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = pageAdapter
                // The adapter's page-change listener refreshes hints, because the page count
                // decides which hints show.
                addItemDecoration(SpacingDecoration(context))
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(
                        recyclerView: RecyclerView,
                        newState: Int,
                    ) {
                        isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                    }
                })
                isNestedScrollingEnabled = true
            }

            pageAdapter.setOnPagesChangedListener {
                updateHintVisibility()
            }
        }

        // Each view creation starts a new collector tied to that view's lifecycle. Collection
        // pauses whenever the view drops below STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            documentViewModel.pageToScrollTo.collect { pageIndex ->
                scrollToPage(pageIndex)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        badgeView = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Read before any work, so every navigation below happens only while the controller still
        // reports this fragment's destination.
        val destination = destinationId
        when (item.itemId) {
            R.id.action_clickChoosePages -> {
                val record = documentInfo?.record
                // Editing actions are gated on an editable record, including while the document is
                // still loading and documentInfo is null. A blocked tap flashes the padlock
                // instead of navigating.
                if (record == null || !record.header.isEditable) {
                    flashBackground()
                    return true
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    documentViewModel.onChoosePagesClick()
                }
                if (navController!!.isOnDestination(destination)) {
                    // Picks the page with the largest visible fraction. For example, {2: 0.3, 3:
                    // 0.7} gives page 3, which is passed to the chooser.
                    val index =
                        binding.musicRecyclerView
                            .visiblePageFractions()
                            .entries
                            .maxBy { it.value }
                            .key
                    navController!!.navigateFrom(
                        ChoosePagesAction(args.documentId, index),
                        this,
                    ) { launchSingleTop = true }
                    return true
                }
            }

            R.id.action_clickCropMask -> {
                val record = documentInfo?.record
                if (record == null || !record.header.isEditable) {
                    flashBackground()
                    return true
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    documentViewModel.onCropMaskClick()
                }
                // Here the index is computed before the destination check, so it is evaluated even
                // when no navigation follows.
                val index =
                    binding.musicRecyclerView
                        .visiblePageFractions()
                        .entries
                        .maxBy { it.value }
                        .key
                if (navController!!.isOnDestination(destination)) {
                    navController!!.navigateFrom(
                        CropMaskAction(args.documentId, index),
                        this,
                    ) { launchSingleTop = true }
                    return true
                }
            }

            // Export needs no editable record. Only the view-model call and the destination check
            // apply.
            R.id.action_clickExport -> {
                viewLifecycleOwner.lifecycleScope.launch {
                    documentViewModel.onExportClick()
                }
                if (navController!!.isOnDestination(destination)) {
                    navController!!.navigate(ExportAction(args.documentId))
                    return true
                }
            }

            R.id.action_clickHints -> {
                // Flips the stored preference and then reapplies visibility at once, without
                // waiting for a flow emission.
                mainViewModel.setHintsEnabled(!mainViewModel.areHintsEnabled())
                updateHintVisibility()
                return true
            }

            R.id.action_clickPdfPages -> {
                val record = documentInfo?.record
                if (record == null || !record.header.isEditable) {
                    flashBackground()
                    return true
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    documentViewModel.onPdfPagesClick()
                }
                if (navController!!.isOnDestination(destination)) {
                    navController!!.navigate(PdfPagesAction(args.documentId))
                    return true
                }
            }

            // Only notifies the view model and has no navigation step.
            R.id.action_clickSetStaves -> {
                viewLifecycleOwner.lifecycleScope.launch {
                    documentViewModel.onSetStavesClick()
                }
                return true
            }

            else -> return false
        }
        // Reached when a navigation check fails, and the item still counts as handled.
        return true
    }

    /**
     * Runs each time the menu is prepared. Item references and the badge view are refreshed
     * because the menu views may be new instances.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        choosePagesItem = menu.findItem(R.id.action_clickChoosePages)

        setStavesItem = menu.findItem(R.id.action_clickSetStaves)

        val actionView = menu.findItem(R.id.action_clickOptions).actionView
        if (actionView != null) {
            badgeView = actionView.findViewById(R.id.textViewBadge)
            actionView.setOnClickListener {
                documentViewModel.onOptionsClick()
            }
            // Cancels the previous badge collector so repeated preparation does not leave several
            // collectors writing the same badge.
            badgeJob?.cancel()
            badgeJob = viewLifecycleOwner.lifecycleScope.launch {
                documentViewModel.optionsBadgeCount.collect { count ->
                    badgeView?.text = count.toString()
                }
            }
        }

        // PDF-page selection is offered only for a PDF whose pages are not yet chosen.
        // Choose-pages is offered only for non-PDF documents.
        menu.findItem(R.id.action_clickPdfPages).isVisible = args.isPdf && !args.isPdfPagesChosen
        choosePagesItem?.isVisible = !args.isPdf
        // Hint targets are menu item views, so refresh once the menu has been laid out
        MainThread.handler.postWithLifecycle(
            Runnable { updateHintVisibility() },
            viewLifecycleOwner.lifecycle,
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // A new requester is built per result from the current replacement fields, which may have
        // been restored from the bundle after recreation.
        val permissionRequester =
            permissionRequesterFactory(
                pageIdBeingReplaced,
                pageIndexBeingReplaced,
            )
        permissionRequester.onRequestPermissionsResult(
            requireContext(),
            this,
            requestCode,
            permissions,
            grantResults,
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putBoolean(
                AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE_KEY,
                autoplayOnFirstMidiLoadDone,
            )
            putBoolean(AUTOPLAY_ON_NEXT_MIDI_LOAD_KEY, autoplayOnNextMidiLoad)
            putString(PAGE_ID_BEING_REPLACED_KEY, pageIdBeingReplaced)
            // A null index is written as -1 because a Bundle int cannot hold null, and onCreate
            // reverses this mapping.
            putInt(PAGE_INDEX_BEING_REPLACED_KEY, pageIndexBeingReplaced ?: -1)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Each collector below stores its value or updates the view, and then reruns the hint
        // rules that depend on it.
        viewLifecycleOwner.lifecycleScope.launch {
            documentViewModel.document.collect { info ->
                documentInfo = info
                updateHintVisibility()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.isPlaying.collect { playing ->
                isPlaying = playing
                updateHintVisibility()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            documentViewModel.menuState.collect {
                updateHintVisibility()
            }
        }
        // Local to this view creation. It skips writing the text when the flow repeats the last
        // status.
        var previousStatus: String? = null
        viewLifecycleOwner.lifecycleScope.launch {
            documentViewModel.statusText.collect { status ->
                if (status != previousStatus) {
                    previousStatus = status
                    binding.statusString.text = status
                }
            }
        }

        binding.playControls.metronome.setOnClickListener {
            mainViewModel.toggleMetronome()
        }

        // Both specs are UNSPECIFIED, because the integer 0 equals UNSPECIFIED with size 0. The
        // panel therefore reports its natural height even before layout.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.layoutMetronome.root.measure(0, measureSpec)
        val metronomeHeight = binding.layoutMetronome.root.measuredHeight.toFloat()

        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.isMetronomeOpen.collect { open ->
                binding.layoutMetronome.root.translationY = if (open) 0f else -metronomeHeight
            }
        }

        binding
            .layoutMetronome
            .apply {
                tick.setOnCheckedChangeListener { _, isChecked ->
                    mainViewModel.setTickEnabled(isChecked)
                }
                slider.addOnChangeListener { _, value, _ ->
                    mainViewModel.setMetronomeVolume(value)
                }
                barsUpButton.setOnClickListener {
                    mainViewModel.changeCountInBars(1)
                }
                barsDownButton.setOnClickListener {
                    mainViewModel.changeCountInBars(-1)
                }
            }

        // The count-in view uses the same blue resource as the uploading status dot.
        binding.countInView.setColor(requireContext().getColor(R.color.blue))

        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.countInBars.collect { bars ->
                binding.layoutMetronome.textViewCountInBars.text = bars.toString()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.midiFile.collect { midiFile ->
                if (midiFile != null && autoplayOnNextMidiLoad) {
                    autoplayOnNextMidiLoad = false
                    documentAwareMidiPlayer.play()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            mainViewModel.isLocked.collect { locked ->
                binding.lockedOverlay.isVisible = locked
            }
        }

        binding.layoutAppBarContent.doOnLayout {
            it.height
        }
    }

    /**
     * Resets and then starts the padlock transition, and reverses it after FLASH_DURATION_MS. A
     * new token per call means only the latest flash reverses. For example, with two taps 100 ms
     * apart, the first reverse runs at 250 ms, sees a mismatched token and does nothing.
     */
    fun flashBackground() {
        (binding.padlock.background as TransitionDrawable).resetTransition()
        (binding.padlock.background as TransitionDrawable).startTransition(FLASH_DURATION_MS)
        val token = UUID.randomUUID().also { flashToken = it }
        val reverseFlash = Runnable {
            if (flashToken == token) {
                (binding.padlock.background as TransitionDrawable).reverseTransition(FLASH_DURATION_MS)
            }
        }
        val handler = MainThread.handler
        val lifecycle = viewLifecycleOwner.lifecycle
        handler.postDelayed(reverseFlash, FLASH_DURATION_MS.toLong())
        // The reverse runnable is also registered with the view lifecycle through
        // HandlerCallbackObserver.
        lifecycle.addObserver(HandlerCallbackObserver(reverseFlash))
    }

    /**
     * Each read returns a new mutated copy of the circle drawable, so setting one status color
     * does not recolor the others. requireContext makes a read throw while the fragment is
     * detached.
     */
    private val circleDrawable: GradientDrawable
        get() =
            (
                requireContext().getDrawable(R.drawable.circle)!!.mutate()
                    as GradientDrawable
            )

    /**
     * Reattaches four hints to their menu-item views and then shows the hints that fit the current
     * state. Every other hint in the set is made invisible.
     */
    fun updateHintVisibility() {
        for ((hint, menuItemId) in mapOf(
            binding.cropMaskHint to R.id.action_clickCropMask,
            binding.choosePagesHint to R.id.action_clickChoosePages,
            binding.pdfPagesHint to R.id.action_clickPdfPages,
            binding.stavesHint to R.id.action_clickSetStaves,
        )) {
            // Targets are looked up on every call because the menu item views can change between
            // calls.
            hint.setTarget(requireActivity().findViewById(menuItemId))
        }
        val allHints =
            binding.run {
                setOf<View>(
                    cropMaskHint,
                    choosePagesHint,
                    pdfPagesHint,
                    padlockHint,
                    recaptureHint,
                    deleteHint,
                    stavesHint,
                    tempoHint,
                    metronomeHint,
                    importFabHint,
                    cameraFabHint,
                    recaptureFabHint,
                )
            }
        val visibleHints = LinkedHashSet<View>()
        // All hints stay hidden while hints are disabled, the menu is open or playback is running.
        if (mainViewModel.areHintsEnabled() && !documentViewModel.menuState.value.isOpen && !isPlaying) {
            visibleHints.add(binding.padlockHint)
            visibleHints.add(binding.stavesHint)
            visibleHints.add(binding.metronomeHint)
            visibleHints.add(binding.tempoHint)
            val record = documentInfo?.record
            if (record != null && record.header.isEditable) {
                visibleHints.add(binding.cropMaskHint)
                // A PDF adds only the PDF-pages hint, and only before its pages are chosen. A PDF
                // with chosen pages gets none of the page-level hints below.
                if (args.isPdf && !args.isPdfPagesChosen) {
                    visibleHints.add(binding.pdfPagesHint)
                } else if (!args.isPdf) {
                    // Example: an editable non-PDF with one page shows padlock, staves, metronome,
                    // tempo, crop mask and recapture hints, but no choose-pages or delete hint.
                    // Fab hints are added as well when their fabs are visible.
                    if (record.header.pageCount() > 1) {
                        visibleHints.add(binding.choosePagesHint)
                        visibleHints.add(binding.deleteHint)
                    }
                    visibleHints.add(binding.recaptureHint)
                    if (binding.fabAddImport.visibility == View.VISIBLE) {
                        visibleHints.add(binding.importFabHint)
                    }
                    if (binding.fabAddCamera.visibility == View.VISIBLE) {
                        visibleHints.add(binding.cameraFabHint)
                    }
                    if (binding.fabRecapture.visibility == View.VISIBLE) {
                        visibleHints.add(binding.recaptureFabHint)
                    }
                }
            }
        }
        visibleHints.forEach { view ->
            view.visibility = View.VISIBLE
        }
        // Uses INVISIBLE rather than GONE, so hidden hints keep their layout space.
        val hiddenHints = allHints.toMutableSet()
        hiddenHints.removeAll(visibleHints)
        hiddenHints.forEach { view ->
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Opens the picked URI on the IO dispatcher. The length comes from an asset descriptor and is
     * null when none is returned. A missing stream becomes an IOException.
     */
    suspend fun importPhoto(uri: Uri) {
        val (length, stream) =
            try {
                withContext(Dispatchers.IO) {
                    val resolver = requireContext().contentResolver
                    val fileLength = resolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
                    val inputStream = resolver.openInputStream(uri) ?: throw IOException("Unable to open $uri")
                    fileLength to inputStream
                }
            } catch (e: SecurityException) {
                Toast
                    .makeText(
                        context,
                        getString(
                            R.string.toast_error,
                            getString(R.string.toast_failed_to_get_photo_from_file),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                if (navController!!.isOnDestination(destinationId)) {
                    navController!!.popBackStack()
                }
                return
            } catch (e: IOException) {
                Toast
                    .makeText(
                        context,
                        getString(
                            R.string.toast_error,
                            getString(R.string.toast_failed_to_get_photo_from_file),
                        ),
                        Toast.LENGTH_LONG,
                    ).show()
                if (navController!!.isOnDestination(destinationId)) {
                    navController!!.popBackStack()
                }
                return
            }
        // The stream is handed to importImage and is not closed here. A null pageId argument is
        // passed.
        val result = mainViewModel.importImage(stream, length, args.documentId, null)
        // A null result means the import failed, so the user is warned and leaves this screen.
        if (result == null) {
            Toast
                .makeText(
                    context,
                    getString(
                        R.string.toast_error,
                        getString(R.string.toast_failed_to_update),
                    ),
                    Toast.LENGTH_LONG,
                ).show()
            if (navController!!.isOnDestination(destinationId)) {
                navController!!.popBackStack()
            }
        } else if (result.shouldCapture) {
            if (navController!!.isOnDestination(destinationId)) {
                navController!!.navigateFrom(CameraAction(false), this) {
                    popUpTo(result.pageId)
                }
            }
        }
    }

    /**
     * Results go to the companion launcher, which maps them to the callbacks it was built with.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        activityResultLauncher.onResult(
            requireContext(),
            this,
            requestCode,
            resultCode,
            data,
        )
    }

    /**
     * Shared by every instance of this fragment.
     */
    companion object {
        private val TAG = DocumentFragment::class.simpleName
        private const val AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE_KEY =
            "AUTOPLAY_ON_FIRST_MIDI_LOAD_DONE"
        private const val AUTOPLAY_ON_NEXT_MIDI_LOAD_KEY = "AUTOPLAY_ON_NEXT_MIDI_LOAD"
        private const val PAGE_ID_BEING_REPLACED_KEY = "PAGE_ID_BEING_REPLACED"
        private const val PAGE_INDEX_BEING_REPLACED_KEY = "PAGE_INDEX_BEING_REPLACED"
        /**
         * Used for the forward transition, the delay before reversing and the reverse itself, so
         * one flash takes twice this value.
         */
        private const val FLASH_DURATION_MS = 250

        /**
         * A factory keeps construction of the requester in one place for
         * onRequestPermissionsResult.
         */
        private val permissionRequesterFactory: (String?, Int?) -> PermissionRequestHolder =
            { pageId, pageIndex -> PermissionRequestHolder(pageId, pageIndex) }

        /**
         * Request code 10 and a GET_CONTENT intent for any image type. A delivered URI starts
         * importPhoto in the receiving fragment's lifecycle scope. The callback that takes a
         * nullable URI only refreshes hints.
         */
        private val activityResultLauncher =
            ActivityResultLauncherHolder(
                10,
                { Intent(Intent.ACTION_GET_CONTENT).setType("image/*") },
                { fragment: DocumentFragment, uri: Uri ->
                    fragment.lifecycleScope.launch { fragment.importPhoto(uri) }
                },
                { fragment: DocumentFragment, _: Uri? ->
                    fragment.updateHintVisibility()
                },
            )

        /**
         * Lives in the companion, so all fragment instances share it. It keeps entries in
         * insertion order.
         */
        val pageCache = LinkedHashMap<String, Any?>()
    }
}
