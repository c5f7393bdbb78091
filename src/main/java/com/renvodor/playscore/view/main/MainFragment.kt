/*
 * Shows a grid of documents in a RecyclerView with pinch zoom, multi-item selection, sort tabs, a
 * search bar, hint overlays and floating buttons for camera and import. onCreateView checks that
 * every required child view exists and stores the views in a MainBinding. onDestroyView clears
 * that binding and the selection objects that hold views. Between those two calls, onViewCreated
 * may start an in-app review request, then wires the adapter, layout manager, coroutine
 * collectors, selection tracker, touch routing, reset handlers and listeners. Last, it restores
 * any selection that onSaveInstanceState stored under the tracker's id.
 */
package com.renvodor.playscore.view.main

import activation.DefaultActivationListener
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.CallbackFunction
import com.google.android.gms.common.api.Status
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.renvodor.playscore.R
import com.renvodor.playscore.view.elements.HintTextView
import contextclick.DefaultContextClickListener
import db.CallbackAdapter
import drag.DefaultDragListener
import errorcodes.ReviewErrorCodes
import helpers.HandlerUtils
import helpers.LifecycleCollectorHelper
import helpers.NavigationHelper
import helpers.PermissionsBuilder
import holders.Registry
import holders.ResetCoordinator
import java.lang.ref.WeakReference
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.launch
import logging.PlayLogger
import mainui.ActionModeCallback
import mainui.CoroutineBlock
import mainui.DocumentAdapter
import mainui.FragmentClickListener
import mainui.FragmentCollector
import mainui.GridScaleListener
import mainui.LayoutCollector
import mainui.QueryListener
import mainui.ReviewCompleteListener
import mainui.ScaleTouchListener
import mainui.ScreenFragment
import mainui.SearchEditorListener
import mainui.SortTabListener
import navigation.ActivityDestination
import navigation.NavigationOptions
import permissions.ActivityResultLauncherHolder
import permissions.ContractFactory
import permissions.PermissionRequestHolder
import playservice.ServiceTask
import predicates.SelectionRule
import review.ReviewClient
import review.ReviewRequestCallback
import runnables.IndexedAction
import selection.AdapterBridge
import selection.BandHost
import selection.BandSelector
import selection.DetailsLookupHolder
import selection.DragInterceptor
import selection.EdgeScroller
import selection.EventDispatcher
import selection.GestureDispatcher
import selection.GestureSelector
import selection.InputListener
import selection.InterceptFilter
import selection.KeySelection
import selection.PointerInputHandler
import selection.PostRunner
import selection.ResetHandler
import selection.SelectionBuilder
import selection.SelectionController
import selection.SelectionHandler
import selection.SelectionObserver
import selection.TrackerObserver
import selection.ViewHolderProvider
import shared.IndexedRunnable
import shared.MainBinding
import shared.ReviewFailure
import storage.KeyStorage
import tasks.TaskResult
import tasks.TaskSource
import threading.MainThread
import timing.TimeConstants
import utils.NavDestinationNames
import utils.NavGraphUtils
import utils.Preconditions
import utils.ViewFinder
import viewmodels.GridViewModel
import viewmodels.MainViewModel

/**
 * Most view-related state lives in fields that are valid only between onCreateView and
 * onDestroyView, so callbacks that touch them must not outlive the view.
 */
class MainFragment : ScreenFragment() {

    /**
     * Set only when every required view was found in onCreateView, and set back to null in
     * onDestroyView.
     */
    var _binding: MainBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so deferred
     * work must read it only while the view exists.
     */
    val binding: MainBinding get() = _binding!!

    /**
     * Built in onViewCreated, also given to the DocumentAdapter, and dropped in onDestroyView;
     * onSaveInstanceState saves nothing while it is null.
     */
    var selectionTracker: SelectionController? = null
    /**
     * While non-null, updateHintViews hides all hints and updateFabVisibility hides both floating
     * buttons.
     */
    var actionMode: ActionMode? = null
    var actionModeCallback: ActionModeCallback? = null
    /**
     * Assigned only in onViewCreated, which is why onDestroyView checks isInitialized before
     * clearing its RecyclerView reference.
     */
    lateinit var detailsLookup: DetailsLookupHolder

    /**
     * Activity-scoped, so settings and hint state are shared with other fragments of the same
     * activity and outlive this fragment's view.
     */
    val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Fragment-scoped, so it lives until the fragment is destroyed, not just its view.
     */
    val gridViewModel: GridViewModel by viewModels()

    var lastSelectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned root
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_main, container, false)
        // Bind the required child views; the first one that is missing is reported
        var missingId = R.id.appbar
        // Before each lookup, missingId is set to the view about to be checked, so the exception
        // below names the first view that is absent. For example, if appbar and camera_hint exist
        // but content does not, missingId is R.id.content when the chain stops. Some views, such
        // as appbar, content, fab_dev_tools and loading_screen, are only checked for presence and
        // not stored.
        if ((ViewFinder.findChildViewById(view, R.id.appbar) as AppBarLayout?) != null) {
            missingId = R.id.camera_hint
            val cameraHint = ViewFinder.findChildViewById(view, R.id.camera_hint) as HintTextView?
            if (cameraHint != null) {
                missingId = R.id.content
                if ((ViewFinder.findChildViewById(view, R.id.content) as ConstraintLayout?) != null) {
                    missingId = R.id.fab_add_camera
                    val fabAddCamera = ViewFinder.findChildViewById(view, R.id.fab_add_camera) as FloatingActionButton?
                    if (fabAddCamera != null) {
                        missingId = R.id.fab_add_import
                        val fabAddImport = ViewFinder.findChildViewById(view, R.id.fab_add_import) as FloatingActionButton?
                        if (fabAddImport != null) {
                            missingId = R.id.fab_dev_tools
                            if ((ViewFinder.findChildViewById(view, R.id.fab_dev_tools) as FloatingActionButton?) != null) {
                                missingId = R.id.grid_recycler_view
                                val gridRecyclerView = ViewFinder.findChildViewById(view, R.id.grid_recycler_view) as RecyclerView?
                                if (gridRecyclerView != null) {
                                    missingId = R.id.help_hint
                                    val helpHint = ViewFinder.findChildViewById(view, R.id.help_hint) as HintTextView?
                                    if (helpHint != null) {
                                        missingId = R.id.hints_hint
                                        val hintsHint = ViewFinder.findChildViewById(view, R.id.hints_hint) as HintTextView?
                                        if (hintsHint != null) {
                                            missingId = R.id.import_hint
                                            val importHint = ViewFinder.findChildViewById(view, R.id.import_hint) as HintTextView?
                                            if (importHint != null) {
                                                missingId = R.id.items_count
                                                val itemsCount = ViewFinder.findChildViewById(view, R.id.items_count) as TextView?
                                                if (itemsCount != null) {
                                                    missingId = R.id.loading_screen
                                                    if ((ViewFinder.findChildViewById(view, R.id.loading_screen) as FrameLayout?) != null) {
                                                        missingId = R.id.search_bar
                                                        val searchBar = ViewFinder.findChildViewById(view, R.id.search_bar) as SearchView?
                                                        if (searchBar != null) {
                                                            missingId = R.id.sort_tabs
                                                            val sortTabs = ViewFinder.findChildViewById(view, R.id.sort_tabs) as TabLayout?
                                                            if (sortTabs != null) {
                                                                // The layout's root must be a FrameLayout, or this
                                                                // cast throws ClassCastException.
                                                                val root = view as FrameLayout
                                                                val newBinding = MainBinding()
                                                                newBinding.cameraHint = cameraHint
                                                                newBinding.fabAddCamera = fabAddCamera
                                                                newBinding.fabAddImport = fabAddImport
                                                                newBinding.gridRecyclerView = gridRecyclerView
                                                                newBinding.helpHint = helpHint
                                                                newBinding.hintsHint = hintsHint
                                                                newBinding.importHint = importHint
                                                                newBinding.itemsCount = itemsCount
                                                                newBinding.searchBar = searchBar
                                                                newBinding.sortTabs = sortTabs
                                                                // Assigned only after every check passed, so a
                                                                // partly filled binding is never visible.
                                                                _binding = newBinding
                                                                return root
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric id into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops objects that reference views or this fragment, so the detached view tree can be
        // collected while the fragment itself may live on.
        actionModeCallback = null
        selectionTracker = null
        if (this::detailsLookup.isInitialized) {
            detailsLookup.recyclerView = null
        }

        // Cleared last; any later read of binding throws until onCreateView runs again.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Used both for the message lookup in ReviewErrorCodes and in the formatted error text
        // below.
        val errorCode = -1
        super.onViewCreated(view, savedInstanceState)

        // Ask for an in-app review once usage has grown enough since the last request
        val now = Instant.now()
        // The last review time is stored as epoch seconds; when nothing is stored, the default 0
        // gives the epoch start, so the interval check passes on first use.
        val lastReviewPreference = mainViewModel.settings.lastReviewTime
        val lastReview = Instant.ofEpochSecond(
            (lastReviewPreference.preferences as SharedPreferences).getLong(lastReviewPreference.key as String, 0L)
        )
        val reviewInterval = TimeConstants.reviewInterval
        val usageCount = mainViewModel.settings.usageCount.read()
        var reviewThreshold = mainViewModel.settings.reviewUsageCount.read()
        // A review is requested only when both conditions hold: the review interval has passed
        // since the last request, and usage has reached the stored count plus 8. For example, with
        // reviewUsageCount 12 the threshold is 20, so a usage count of 20 requests a review and 19
        // does not.
        if (now >= lastReview.plus(reviewInterval)) {
            reviewThreshold += 8
            if (usageCount >= reviewThreshold) {
                val hostContext = context
                if (hostContext != null) {
                    val applicationContext = hostContext.applicationContext
                    // Prefers the application context so the review client does not hold the
                    // activity; falls back to the host context when it is null.
                    val reviewContext = applicationContext ?: hostContext
                    // Wrapped in a Registry so the completion listener gets the same client
                    // instance.
                    val reviewManager = Registry(ReviewClient(reviewContext))
                    val client = reviewManager.value as ReviewClient
                    val packageName = client.packageName
                    val logger = ReviewClient.logger
                    logger.info("requestInAppReview (%s)", packageName)
                    val connector = client.connector
                    val task: TaskResult
                    // With no connector there is no service to call, so a task that has already
                    // failed is built on the spot instead.
                    if (connector == null) {
                        val args = arrayOfNulls<Any>(0)
                        // Priority 6 is Log.ERROR; the message is formatted only when that level
                        // is loggable for the tag.
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e(
                                "PlayCore",
                                PlayLogger.format(
                                    logger.tag,
                                    "Play Store app is either not installed or not the official version",
                                    args
                                )
                            )
                        }
                        val locale = Locale.getDefault()
                        val messages = ReviewErrorCodes.messages
                        // Produces "Review Error(<code>): <text>", where the text is empty unless
                        // the code has an entry in messages; when it does, the description and a
                        // reference built from the anchors table are appended.
                        val message = String.format(
                            locale, "Review Error(%d): %s", errorCode,
                            if (!messages.containsKey(errorCode)) ""
                            else (messages[errorCode] as String) +
                                " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                                (ReviewErrorCodes.anchors[errorCode] as String) + ")"
                        )
                        // The failure is stored as the task's exception, so the complete listener
                        // handles it the same way as a failure from the service.
                        val status = Status(-1, message, null, null)
                        val failure = ReviewFailure(status)
                        task = TaskResult()
                        task.setException(failure)
                    } else {
                        // The request runs on the connector's handler, and the returned task
                        // completes later through ReviewRequestCallback.
                        val source = TaskSource()
                        val callback = ReviewRequestCallback(client, source, source)
                        val request = ServiceTask(connector, source, source, callback)
                        connector.handler().post(request)
                        task = source.task
                    }
                    // Held weakly so a slow review request does not keep the context alive after
                    // this screen is gone.
                    val contextReference = WeakReference(hostContext)
                    // The listener gets the request time and usage count read above, so it works
                    // with the values that decided the request.
                    task.addCompleteListener(
                        ReviewCompleteListener(task, this, now, usageCount, contextReference, reviewManager)
                    )
                }
            }
        }

        // Assigned before the selection builder reads detailsLookup further down.
        val lookupRecyclerView = binding.gridRecyclerView as RecyclerView
        val lookup = DetailsLookupHolder()
        lookup.recyclerView = lookupRecyclerView
        detailsLookup = lookup

        // Uses the view lifecycle scope, so the adapter's coroutines are cancelled when the view
        // is destroyed.
        val documentAdapter = DocumentAdapter(
            requireContext(),
            viewLifecycleOwner.lifecycleScope,
            mainViewModel,
            CallbackAdapter(9, this)
        )

        val gridModel = gridViewModel
        val itemMargin = resources.getDimensionPixelSize(R.dimen.grid_item_margin)
        // The margin is stored in the view model before the collectors that may read it are
        // launched.
        gridModel.itemMargin.value = itemMargin

        // Every collector launched in viewLifecycleOwner's scope stops when onDestroyView runs;
        // the last argument picks which work each block runs.
        viewLifecycleOwner.lifecycleScope.launch(block = CoroutineBlock(this, documentAdapter, null, 1))
        // Starts with 3 columns. LayoutCollector and GridScaleListener get this same instance, so
        // any span changes they make apply to the grid.
        val layoutManager = GridLayoutManager(requireContext(), 3)
        viewLifecycleOwner.lifecycleScope.launch(block = LayoutCollector(this, layoutManager, null, 1))
        viewLifecycleOwner.lifecycleScope.launch(block = FragmentCollector(this, null, 3))
        val scaleGestureDetector = ScaleGestureDetector(
            requireContext(),
            GridScaleListener(this, layoutManager, documentAdapter)
        )

        val grid = binding.gridRecyclerView as RecyclerView
        // Both runnables are queued on the grid's message queue, so they run after the current
        // setup finishes; the second waits at least 100 ms.
        grid.post(androidx.lifecycle.h(this, 23, grid))
        grid.postDelayed(IndexedRunnable(26, this), 100L)
        grid.layoutManager = layoutManager
        grid.adapter = documentAdapter
        // Every touch on the grid is also passed to the scale detector, so pinches are seen
        // alongside scrolling.
        grid.setOnTouchListener(ScaleTouchListener(0, scaleGestureDetector))
        grid.isNestedScrollingEnabled = true

        // Collected through the view lifecycle owner, with a different block index than the
        // CoroutineBlock launched above.
        LifecycleCollectorHelper.collect(viewLifecycleOwner, CoroutineBlock(this, documentAdapter, null, 2))

        // Selection tracker for the document grid
        val selectionRecyclerView = binding.gridRecyclerView as RecyclerView
        // The tracker is built by hand from the builder's fields; its key provider, storage and
        // predicate all come from the builder so they match.
        val keyProvider = ViewHolderProvider(binding.gridRecyclerView as RecyclerView)
        val builder = SelectionBuilder(selectionRecyclerView, keyProvider, detailsLookup, KeyStorage(12))
        val selectionRule = SelectionRule(12)
        builder.selectionPredicate = selectionRule
        val storageStrategy = builder.storage
        val selectionId = builder.selectionId
        val trackerKeyProvider = builder.keyProvider
        val tracker = SelectionController(selectionId, trackerKeyProvider, selectionRule, storageStrategy)
        val recyclerView = builder.recyclerView
        val postRunner = PostRunner(0, recyclerView)
        val trackerAdapter = builder.adapter
        // Created only for its side effects of linking tracker, key provider and adapter; the
        // instance itself is not kept.
        AdapterBridge(tracker, trackerKeyProvider, trackerAdapter, postRunner)
        // Lets the tracker react to item inserts, removals and changes in the adapter.
        trackerAdapter.registerAdapterDataObserver(tracker.adapterObserver)

        val scroller = EdgeScroller(ViewHolderProvider(recyclerView))
        val gestureRouter = GestureDispatcher()
        val gestureDetector = GestureDetector(builder.context, gestureRouter)
        val gesturePredicate = builder.selectionPredicate
        val gestureDelegate = DetailsLookupHolder()
        // Fails fast when the builder has no RecyclerView, before the delegate and gesture
        // selector depend on it.
        Preconditions.checkArgument(recyclerView != null)
        gestureDelegate.recyclerView = recyclerView
        val gestureSelector = GestureSelector(tracker, gesturePredicate, gestureDelegate, scroller, builder.monitor)

        val eventRouter = EventDispatcher()
        val detectorWrapper = EventDispatcher(2, gestureDetector)
        val interceptRouter = EventDispatcher()
        val interceptFilter = InterceptFilter()
        val interceptWrapper = EventDispatcher(0, interceptFilter)
        interceptRouter.set(1, interceptWrapper)
        // RecyclerView offers each touch event to its item touch listeners in the order they were
        // added, so the router, the gesture detector and the intercept router see events in that
        // order.
        recyclerView.addOnItemTouchListener(eventRouter)
        recyclerView.addOnItemTouchListener(detectorWrapper)
        recyclerView.addOnItemTouchListener(interceptRouter)

        // Everything that must be reset when the selection is cleared or a gesture is cancelled
        val resetManager = ResetCoordinator(27)
        // The coordinator must expose an observer; checkArgument stops setup if it does not.
        val resetObserver = resetManager.selectionObserver as TrackerObserver?
        Preconditions.checkArgument(resetObserver != null)
        tracker.observers.add(resetObserver)
        eventRouter.set(0, resetManager.inputListener as InputListener?)
        // Every component that keeps gesture or selection state is registered, so a single reset
        // clears the tracker, the gesture selector, each router and filter, and, further down, the
        // band selector.
        resetManager.addResetHandler(tracker)
        resetManager.addResetHandler(builder.monitor.resettable as ResetHandler?)
        resetManager.addResetHandler(gestureSelector)
        resetManager.addResetHandler(detectorWrapper)
        resetManager.addResetHandler(eventRouter)
        resetManager.addResetHandler(interceptRouter)
        resetManager.addResetHandler(interceptFilter)
        resetManager.addResetHandler(interceptWrapper)

        // A default listener is installed only when the builder has none, so listeners set earlier
        // are kept.
        builder.dragInitiatedListener = builder.dragInitiatedListener ?: DefaultDragListener(12)
        builder.itemActivatedListener = builder.itemActivatedListener ?: DefaultActivationListener(12)
        builder.contextClickListener = builder.contextClickListener ?: DefaultContextClickListener(12)

        // Handles touch-style input; the gesture selector and intercept filter are passed wrapped
        // in IndexedAction rather than directly.
        val touchHandler = SelectionHandler(
            tracker,
            builder.keyProvider,
            builder.detailsLookup,
            builder.selectionPredicate,
            IndexedAction(21, gestureSelector),
            builder.dragInitiatedListener,
            builder.itemActivatedListener,
            builder.focusDelegate,
            IndexedRunnable(15, builder),
            IndexedAction(22, interceptFilter)
        )
        val gestureHandlers = gestureRouter.handlers
        // For each touch tool type, taps go to touchHandler and move events are routed to
        // gestureSelector through eventRouter.
        for (toolType in builder.gestureToolTypes) {
            gestureHandlers.register(toolType, touchHandler)
            eventRouter.set(toolType, gestureSelector)
        }

        val pointerHandler = PointerInputHandler(
            tracker,
            builder.keyProvider,
            builder.detailsLookup,
            builder.contextClickListener,
            builder.itemActivatedListener,
            builder.focusDelegate
        )
        // Pointer tool types, such as mouse input, use a handler without drag or gesture
        // selection.
        for (toolType in builder.pointerToolTypes) {
            gestureHandlers.register(toolType, pointerHandler)
        }

        // Band (rubber-band) selection draws its overlay on the RecyclerView and honours the same
        // selection predicate as the other paths.
        val bandHost = BandHost(recyclerView, builder.bandOverlayId, builder.keyProvider, builder.selectionPredicate)
        val bandSelector = BandSelector(
            bandHost,
            scroller,
            builder.keyProvider,
            tracker,
            builder.bandPredicate,
            builder.focusDelegate,
            builder.monitor
        )
        // Registered for reset so a cancelled gesture also ends an ongoing band selection.
        resetManager.addResetHandler(bandSelector)
        // Slot 3 of eventRouter sends events through DragInterceptor, which chooses between drag
        // start and band selection.
        eventRouter.set(3, DragInterceptor(builder.detailsLookup, builder.dragInitiatedListener, bandSelector))
        // Stored only after all wiring is done, so other code never sees a half-built tracker.
        selectionTracker = tracker

        // Read back from the grid; this is the same DocumentAdapter instance set above.
        val adapter = (binding.gridRecyclerView as RecyclerView).adapter as DocumentAdapter
        val currentTracker = selectionTracker
        adapter.selectionTracker = currentTracker

        actionModeCallback = ActionModeCallback(this)

        // Added after the reset coordinator's observer; the restore loop below notifies observers
        // in reverse order, so this one is notified first.
        val trackerObserver = TrackerObserver(1, this)
        currentTracker?.observers?.add(trackerObserver)

        (binding.sortTabs as TabLayout).addOnTabSelectedListener(SortTabListener(this))

        // Two more view-scoped collectors with other block indices.
        viewLifecycleOwner.lifecycleScope.launch(block = FragmentCollector(this, null, 5))
        viewLifecycleOwner.lifecycleScope.launch(block = FragmentCollector(this, null, 1))

        (binding.fabAddCamera as FloatingActionButton).setOnClickListener(FragmentClickListener(this, 0))
        (binding.fabAddImport as FloatingActionButton).setOnClickListener(FragmentClickListener(this, 1))

        gridViewModel

        (binding.searchBar as SearchView).setIconifiedByDefault(false)
        (binding.searchBar as SearchView).findViewById<AutoCompleteTextView>(
            resources.getIdentifier("android:id/search_src_text", null, null)
        ).setOnEditorActionListener(SearchEditorListener(this))

        (binding.searchBar as SearchView).setOnQueryTextListener(QueryListener(this))
        (binding.searchBar as SearchView).findViewById<ImageView>(
            resources.getIdentifier("android:id/search_close_btn", null, null)
        ).setOnClickListener(FragmentClickListener(this, 2))

        // Restore the selection saved in onSaveInstanceState
        val restoringTracker = selectionTracker
        // Restores only when there is saved state and a tracker exists.
        if (restoringTracker != null && savedInstanceState != null) {
            // The key and entry names must match those written in onSaveInstanceState exactly, or
            // the saved selection is not found.
            val state = savedInstanceState.getBundle("androidx.recyclerview.selection:" + restoringTracker.selectionId)
            if (state != null) {
                val type = state.getString("androidx.recyclerview.selection.type", null)
                var restored: KeySelection? = null
                // Restores only selections saved with String keys; any other stored type leaves
                // restored null and nothing changes.
                if (type != null && type == String::class.java.canonicalName) {
                    val entries = state.getStringArrayList("androidx.recyclerview.selection.entries")
                    if (entries != null) {
                        restored = KeySelection()
                        restored.keys.addAll(entries)
                    }
                }
                // Only keys that were not already selected trigger notifyItemStateChanged, so a
                // duplicate key does not notify twice. An empty saved list restores nothing and
                // notifies no observer.
                if (restored != null && !restored.isEmpty()) {
                    val currentSelection = restoringTracker.selection
                    for (key in restored.keys) {
                        if (currentSelection.keys.add(key)) {
                            restoringTracker.notifyItemStateChanged(key, true)
                        }
                    }
                    val observers = restoringTracker.observers
                    // Observers are notified in reverse order of registration.
                    for (index in observers.size - 1 downTo 0) {
                        (observers[index] as SelectionObserver).onSelectionRestored()
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The hints item is handled here and never goes to navigation; it flips the stored flag
        // and refreshes the hint views at once.
        if (item.itemId == R.id.action_clickHints) {
            mainViewModel.setHintsShown(!mainViewModel.areHintsShown())
            updateHintViews()
            return true
        }
        // navController must be non-null here, or the !! throws.
        if (NavigationHelper.canNavigate(navController!!, navigationConfig)) {
            val controller = navController!!
            // The current destination must have a parent graph; that graph is searched for a node
            // whose id equals the menu item id.
            val graph = controller.currentDestination!!.parent!!
            val enterAnim: Int
            val exitAnim: Int
            val popEnterAnim: Int
            val popExitAnim: Int
            // Activity destinations use view animations from R.anim, and all others use animators
            // from R.animator.
            if (graph.findNode(item.itemId, graph, null, false) is ActivityDestination) {
                enterAnim = R.anim.nav_default_enter_anim
                exitAnim = R.anim.nav_default_exit_anim
                popEnterAnim = R.anim.nav_default_pop_enter_anim
                popExitAnim = R.anim.nav_default_pop_exit_anim
            } else {
                enterAnim = R.animator.nav_default_enter_anim
                exitAnim = R.animator.nav_default_exit_anim
                popEnterAnim = R.animator.nav_default_pop_enter_anim
                popExitAnim = R.animator.nav_default_pop_exit_anim
            }
            // Items outside the secondary order categories pop back to the graph's start destination
            val popUpTo: Int
            val popUpToInclusive: Boolean
            // For example, an item with order 0 masks to 0 and pops inclusively back to the start
            // destination; an item with any of those bits set navigates without popping.
            if ((item.order and 0x30000) == 0) {
                popUpTo = NavGraphUtils.findStartDestination(controller.graph).id
                popUpToInclusive = true
            } else {
                popUpTo = -1
                popUpToInclusive = false
            }
            val options = NavigationOptions(
                true, true, popUpTo, false, popUpToInclusive,
                enterAnim, exitAnim, popEnterAnim, popExitAnim
            )
            try {
                // After navigating, the new destination and its parents are walked upward; the
                // method returns true only if one of them has the item's id.
                controller.navigate(item.itemId, null, options)
                val current = controller.currentDestination
                if (current != null) {
                    val itemId = item.itemId
                    for (destination in generateSequence(current) { it.parent }) {
                        if (destination.id == itemId) {
                            return true
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                // Raised when the item's destination cannot be reached from the current one; it is
                // only logged, and the method goes on to return false.
                Log.i(
                    "NavigationUI",
                    StringJoiner.builderOf(
                        "Ignoring onNavDestinationSelected for MenuItem ",
                        NavDestinationNames.displayName(controller.context, item.itemId),
                        " as it cannot be found from the current destination "
                    ).append(controller.currentDestination).toString(),
                    e
                )
            }
        }
        // False tells the host that the item was not handled here.
        return false
    }

    /**
     * Writes a bundle only for a non-empty selection; with none, onViewCreated finds no bundle and
     * restores nothing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val tracker = selectionTracker
        if (tracker != null) {
            val selection = tracker.selection
            if (!selection.isEmpty()) {
                val key = "androidx.recyclerview.selection:" + tracker.selectionId
                val state = Bundle()
                // The type is recorded as the String class name, which is the only type the
                // restore code accepts.
                state.putString("androidx.recyclerview.selection.type", String::class.java.canonicalName)
                // Sized to the selection, and the keys are copied as Strings to match the stored
                // type.
                val entries = ArrayList<String>(selection.size())
                entries.addAll(selection.keys as Collection<String>)
                state.putStringArrayList("androidx.recyclerview.selection.entries", entries)
                outState.putBundle(key, state)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Forwarded to the shared companion holder together with the context and this fragment.
        cameraPermissionLauncher.handlePermissionsResult(requireContext(), this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded to the shared holder along with the context and this fragment.
        cameraResultLauncher.handleActivityResult(requireContext(), this, requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater): Unit =
        inflater.inflate(R.menu.menu_main, menu)

    /**
     * The hint update is not run inline but posted to the main-thread handler, with the view
     * lifecycle passed along.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val handler = MainThread.handler
        val updateHints = IndexedAction(24, this)
        HandlerUtils.postWithLifecycle(handler, updateHints, viewLifecycleOwner.lifecycle)
    }

    /**
     * Shows hints only when there is no action mode and the hints setting is on; otherwise all
     * four hints become INVISIBLE, so they keep their layout space. The hints hint points at the
     * hints menu item, and the help hint at the last child of that item's ActionMenuView.
     */
    fun updateHintViews() {
        val itemView = requireActivity().findViewById<ActionMenuItemView>(R.id.action_clickHints)
        if (actionMode == null && mainViewModel.areHintsShown()) {
            val menuView = itemView.parent as ActionMenuView
            val lastMenuItem = menuView.getChildAt(menuView.childCount - 1)

            (binding.hintsHint as HintTextView).setTarget(itemView)
            (binding.helpHint as HintTextView).setTarget(lastMenuItem)

            val hintsHint = binding.hintsHint as HintTextView
            val helpHint = binding.helpHint as HintTextView
            val importHint = binding.importHint as HintTextView
            for (hintView in setOf(hintsHint, helpHint, importHint, binding.cameraHint as HintTextView)) {
                hintView.visibility = View.VISIBLE
            }
        } else {
            val hintsHint = binding.hintsHint as HintTextView
            val helpHint = binding.helpHint as HintTextView
            val importHint = binding.importHint as HintTextView
            for (hintView in setOf(hintsHint, helpHint, importHint, binding.cameraHint as HintTextView)) {
                hintView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Holders created once per class and shared by every instance of this fragment.
     */
    companion object {
        private val TAG = MainFragment::class.simpleName

        /**
         * Camera permission request
         */
        private val cameraPermissionLauncher = PermissionRequestHolder(
            11,
            PermissionsBuilder.of("android.permission.CAMERA"),
            ContractFactory(12),
            ContractFactory(13)
        )

        /**
         * Handles the results of activities started from this screen
         */
        private val cameraResultLauncher = ActivityResultLauncherHolder(
            14,
            ContractFactory(11),
            CallbackFunction(2),
            CallbackFunction(3)
        )

        /**
         * With no action mode, the import button is shown and the camera button only when the
         * device reports a camera feature. During an action mode both buttons are hidden with
         * INVISIBLE, so the layout does not shift.
         */
        @JvmStatic
        fun updateFabVisibility(fragment: MainFragment) {
            if (fragment.actionMode == null) {
                val hasCamera = fragment.requireContext().packageManager
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                (fragment.binding.fabAddCamera as FloatingActionButton).visibility =
                    if (hasCamera) View.VISIBLE else View.INVISIBLE
                (fragment.binding.fabAddImport as FloatingActionButton).visibility = View.VISIBLE
                return
            }
            (fragment.binding.fabAddCamera as FloatingActionButton).visibility = View.INVISIBLE
            (fragment.binding.fabAddImport as FloatingActionButton).visibility = View.INVISIBLE
        }
    }
}
