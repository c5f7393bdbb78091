/*
 * Lets the user crop a rendered score page and place extra mask regions over it, then stores both
 * as edge fractions of the page. On view creation a coroutine loads the page from the crop view
 * model and renders it uncropped and unmasked at screen width. It then sets the crop window and
 * the mask overlay from the stored fractions. Later edits flow back as fraction sizes into the
 * view model's maskState and innerMasksState, while isSaveAvailable drives the Done item through
 * doneEnabled and invalidateOptionsMenu. Back or home reports Results(false); a successful save
 * reports Results(true) and pops this destination.
 */
package com.renvodor.playscore.view

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs

import com.canhub.cropper.CropImageView
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.displayWidth
import com.renvodor.playscore.model.executeOnNextBackPressed
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.postWithLifecycle
import com.renvodor.playscore.model.setNavigationResult
import com.renvodor.playscore.view.elements.HintTailsOverlay
import com.renvodor.playscore.view.elements.HintTextView
import com.renvodor.playscore.view.elements.MaskOverlayViewGroup
import com.renvodor.playscore.viewmodel.CropMaskFragmentViewModel
import com.renvodor.playscore.viewmodel.MainActivityViewModel

import app.model.document.DocumentModel
import app.ui.tasks.CropMaskFragmentArgs
import app.gesture.PageRenderer
import app.gesture.Result2
import app.results.FragmentResult
import app.results.ResultsDialogFragment
import app.gesture.ImageUtils.MaxSize

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.parcelize.Parcelize

import kotlin.math.roundToInt

class CropMaskFragment :
    ResultsDialogFragment(R.layout.fragment_crop_mask, R.id.destination_CropMaskFragment) {
    companion object {
        private val TAG = CropMaskFragment::class.simpleName

        /**
         * Converts a pixel rect into each edge's distance from the matching page edge, as a
         * fraction of the rendered size; right and bottom are measured inward from the far edges.
         * Example: width 1000, height 2000, rect (100, 200, 900, 1800) gives 0.1 on every side.
         */
        private fun toFraction(
            rect: Rect,
            renderedWidth: Int,
            renderedHeight: Int,
        ): DocumentConfig.Page.FractionSize = DocumentConfig.Page.FractionSize(
            top = rect.top / renderedHeight.toFloat(),
            right = (renderedWidth - rect.right) / renderedWidth.toFloat(),
            bottom = (renderedHeight - rect.bottom) / renderedHeight.toFloat(),
            left = rect.left / renderedWidth.toFloat(),
        )

        /**
         * Inverse of toFraction. A zero fraction maps exactly to the page edge without rounding,
         * so an untouched side stays at 0 or the full width or height. Example: width 1000 and
         * right 0.1 give a right edge of 1000 - 100 = 900.
         */
        private fun toRect(
            size: DocumentConfig.Page.FractionSize,
            renderedWidth: Int,
            renderedHeight: Int,
        ): Rect = Rect(
            if (size.left == 0f) 0 else (renderedWidth * size.left).roundToInt(),
            if (size.top == 0f) 0 else (renderedHeight * size.top).roundToInt(),
            if (size.right == 0f) renderedWidth else renderedWidth - (renderedWidth * size.right).roundToInt(),
            if (size.bottom == 0f) renderedHeight else renderedHeight - (renderedHeight * size.bottom).roundToInt(),
        )
    }

    /**
     * Holds the latest isSaveAvailable value, because onPrepareOptionsMenu reapplies it each time
     * the menu is invalidated.
     */
    private var doneEnabled = false

    private val mainViewModel: MainActivityViewModel by activityViewModels()
    private val cropViewModel: CropMaskFragmentViewModel by viewModels()

    override val stateOwner: CropMaskFragmentArgs
        get() = args

    /**
     * Points the add-mask hint at the toolbar action and shows or hides both hints according to
     * hintsEnabled. It then moves the crop hint anchor to the crop window's top and redraws the
     * hint tails. cropWindowRect!! requires the crop view to already have a crop window.
     */
    fun updateHints() {
        view!!.findViewById<HintTextView>(R.id.add_mask_hint).target =
            requireActivity().findViewById(R.id.action_addMask)

        if (mainViewModel.hintsEnabled) {
            view!!.findViewById<HintTextView>(R.id.add_mask_hint).visibility = View.VISIBLE
            view!!.findViewById<HintTextView>(R.id.crop_page_hint).visibility = View.VISIBLE
        } else {
            view!!.findViewById<HintTextView>(R.id.add_mask_hint).visibility = View.INVISIBLE
            view!!.findViewById<HintTextView>(R.id.crop_page_hint).visibility = View.INVISIBLE
        }
        // The anchor's top margin is the crop margin plus the window top. For example, a 16 px
        // margin and a window top of 40 give 56.
        val params = (view!!.findViewById<View>(R.id.crop_page_hint_anchor)
            .layoutParams as ViewGroup.MarginLayoutParams)
        params.setMargins(
            0, (cropMarginPx + view!!.findViewById<CropImageView>(R.id.crop_image_view)
                .cropWindowRect!!.top).toInt(), 0, 0
        )
        view!!.findViewById<View>(R.id.crop_page_hint_anchor).requestLayout()
        view!!.findViewById<HintTailsOverlay>(R.id.hint_tails).invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Back navigation reports an unsaved result, so the caller can tell that nothing was
        // stored.
        executeOnNextBackPressed {
            navController!!.setNavigationResult(stateOwner.resultKey, Results(false))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_crop_mask, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navController!!.setNavigationResult(stateOwner.resultKey, Results(false))
                // Returning false after setting the result lets the default up handling still
                // navigate.
                return false
            }

            R.id.action_addMask -> {
                view!!.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays)
                    .addRegionView()
            }

            R.id.action_clickDone -> {
                // Disabled at once so a second tap cannot start another save; it is re-enabled
                // only when saveChanges returns false.
                item.isEnabled = false
                viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                    if (cropViewModel.saveChanges()) {
                        navController!!.setNavigationResult(stateOwner.resultKey, Results(true))
                        // Pops only while this fragment is still the current destination, so a
                        // navigation that happened during the save is not followed by an extra
                        // pop.
                        if (navController!!.isCurrentDestination(destinationId)) {
                            navController!!.popBackStack()
                        }
                    } else {
                        item.isEnabled = true
                    }
                }
            }

            R.id.action_clickHints -> {
                // Kept on the activity-scoped view model, so the setting outlives this fragment.
                mainViewModel.hintsEnabled = mainViewModel.hintsEnabled.not()
                updateHints()
            }

            else -> {
                return false
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_clickDone).isEnabled = doneEnabled

        // Posted so that the menu item views exist when the hints look them up.
        PlayScoreDispatchers.MAIN_HANDLER.postWithLifecycle(Runnable {
            updateHints()
        }, viewLifecycleOwner.lifecycle)
    }

    /**
     * Sent back under stateOwner.resultKey. saved is true only after saveChanges succeeds.
     */
    @Parcelize
    data class Results(val saved: Boolean) : FragmentResult()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /**
         * If any load or render step fails, the coroutine returns early. The crop view then gets
         * no image, and no listeners are attached.
         */
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // A missing document or page leaves the screen empty, as a failed render does.
            val documentWithMask = try {
                cropViewModel.getInitialState()
            } catch (e: IllegalStateException) {
                return@launchWhenCreated
            }
            val page = documentWithMask.page
            val screenWidth = requireActivity().windowManager.displayWidth()
            val pageRenderer = PageRenderer(requireContext())
            // Rendering without crop or mask shows the whole page for editing, capped at the
            // screen width.
            val renderInput = when (
                val inputResult = documentWithMask.documentModel.createRenderable(
                    DocumentModel.PageSpecifier.Id(page.pageId),
                    PageRenderer.RenderPageInput.RenderTargetInfo(MaxSize.MaxWidth(screenWidth)),
                    cropped = false,
                    masked = false,
                )
            ) {
                is Result2.Success -> inputResult.value
                is Result2.Failure -> return@launchWhenCreated
            }
            val bitmap = when (val pageRender = pageRenderer.renderPage(renderInput)) {
                is Result2.Success -> pageRender.value
                is Result2.Failure -> return@launchWhenCreated
            }
            val cropView = view.findViewById<CropImageView>(R.id.crop_image_view)
            cropView.setImageBitmap(bitmap)

            // Overlay constraint: the crop window shifted by the crop margin.
            val cropRect = RectF(cropView.cropWindowRect)
            val offset = PointF(cropMarginPx, cropMarginPx)
            val absoluteRect = RectF(cropRect)
            absoluteRect.offset(offset.x, offset.y)
            // Rounded because the overlay takes an integer Rect. Its width and height are the
            // reference size for inner mask fractions, both when loading and when saving.
            val intRect = Rect(
                absoluteRect.left.roundToInt(),
                absoluteRect.top.roundToInt(),
                absoluteRect.right.roundToInt(),
                absoluteRect.bottom.roundToInt()
            )
            val width = bitmap.width
            val height = bitmap.height

            view.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays)
                .setConstraintRect(intRect)
            // The outer mask is scaled by the bitmap's pixel size, while inner masks use the
            // overlay rect size.
            cropView.cropRect = toRect(
                documentWithMask.mask,
                width,
                height,
            )

            // Restores each stored inner mask as a region view in overlay coordinates.
            for (mask in documentWithMask.innerMasks) {
                view.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays)
                    .addRegionView(toRect(mask, intRect.width(), intRect.height()))
            }

            // Every crop window change rewrites maskState as fractions of the bitmap size, the
            // same reference toRect used above.
            cropView.setOnCropWindowChangedListener {
                cropViewModel.maskState.value = toFraction(
                    cropView.cropRect!!,
                    bitmap.width,
                    bitmap.height,
                )
            }

            // Runs in its own coroutine because collect does not return while the flow stays
            // active. Each emission replaces the whole inner mask list.
            viewLifecycleOwner.lifecycleScope.launchWhenCreated {
                view.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays).maskRegions.collect { regions ->
                    cropViewModel.innerMasksState.value =
                        regions.map { toFraction(it, intRect.width(), intRect.height()) }
                }
            }

            updateHints()

            // Keeps the hint anchor following the crop window as it moves.
            cropView.setOnSetCropOverlayMovedListener {
                updateHints()
            }
        }

        /**
         * Runs separately from the loading coroutine, so the Done state still updates when loading
         * returned early.
         */
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            cropViewModel.isSaveAvailable.collect {
                doneEnabled = it
                requireActivity().invalidateOptionsMenu()
            }
        }
    }

    /**
     * Lazy because the resources need an attached context. The same margin shifts the overlay
     * constraint and the hint anchor.
     */
    private val cropMarginPx by lazy {
        requireContext().resources.getDimension(R.dimen.crop_mask_margin)
    }

    /**
     * Supplies resultKey through stateOwner.
     */
    private val args: CropMaskFragmentArgs by navArgs()

    private val pendingState =
        MutableStateFlow<Results?>(null)
}
