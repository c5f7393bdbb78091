/*
 * Runs the camera screen: it keeps a gravity warning, capture rotation and a five-page help pager
 * in step with the device, and reports back to the previous screen through a navigation result.
 * Camera permission is checked on each resume, and then the camera provider is bound from a
 * main-thread task posted in onViewCreated. Each exit path stores a CaptureResult under
 * stateOwner.resultKey before the screen is popped: back press, denied permission, an accepted or
 * rejected small image, and navigateWithResult. The photo Uri and the locked-in preview bitmap
 * survive recreation through the saved instance state.
 */
package com.renvodor.playscore.view

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageView

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import app.gesture.PermissionsGuardedAction
import app.results.FragmentResult
import app.results.ResultRegistry
import app.results.ResultsDialogFragment
import app.results.ResultsHandler
import app.ui.tasks.CameraBindRunnable
import app.ui.tasks.CameraFragmentArgs
import app.ui.tasks.CaptureClickListener

import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import com.renvodor.playscore.model.awaitDestination
import com.renvodor.playscore.model.executeOnNextBackPressed
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.postWithLifecycle
import com.renvodor.playscore.model.setNavigationResult
import com.renvodor.playscore.view.dialogs.ImageTooSmallDialogFragment
import com.renvodor.playscore.viewmodel.MainActivityViewModel

import java.lang.ref.WeakReference

import kotlinx.parcelize.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Camera screen. Shows the viewfinder and a help guide, and hands a [CaptureResult]
 * back through the navigation result.
 */
class CameraFragment : ResultsDialogFragment(R.layout.fragment_camera, R.id.destination_CameraFragment) {

    /**
     * The two outcomes the previous screen can read under stateOwner.resultKey; every path that
     * leaves this screen stores one of them.
     */
    sealed class CaptureResult : FragmentResult() {
        /**
         * replacedPageIndex is null when the capture added a page rather than replacing one.
         */
        @Parcelize
        data class Success internal constructor(val documentId: String, val replacedPageIndex: Int?): CaptureResult(), Parcelable

        /**
         * cause is a human-readable reason such as a back press, a denied permission or a rejected
         * small image.
         */
        @Parcelize
        data class Failed internal constructor(val cause: String): CaptureResult(), Parcelable
    }

    /**
     * Parcelable handler for the small-image dialog's answer; it carries the document and, when
     * set, the single page to delete on rejection.
     */
    @Parcelize
    data class ImageTooSmallDialogFragmentResultHandler internal constructor(
        val documentId: String,
        val deletePageWithIdOnly: String?,
    ): ResultsHandler {
        /**
         * Both casts assume the dialog result and a CameraFragment caller, and any other type
         * throws ClassCastException.
         */
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            results as ImageTooSmallDialogFragment.ImageTooSmallResult
            caller as CameraFragment
            caller.viewLifecycleOwner.lifecycleScope.launch {
                // Suspends until navigation reaches this fragment's destination again, so the
                // result and pop act on this screen and not on the dialog.
                caller.navController!!.awaitDestination(caller.destinationId)
                // When discard is false, the capture is kept and returned as a Success. Otherwise
                // the capture is deleted and a Failed result is reported.
                if (!results.discard) {
                    // Switches to the main thread before navigating with a Success for documentId.
                    withContext(Dispatchers.Main) {
                        caller.navigateWithResult(documentId)
                    }
                    return@launch
                }
                // A null page id deletes the whole document; otherwise only that page of
                // documentId is deleted.
                when (deletePageWithIdOnly) {
                    null -> caller.viewModel.deleteDocument(documentId)
                    else -> caller.viewModel.deletePage(documentId, deletePageWithIdOnly)
                }
                // The Failed result is stored before the screen is popped.
                caller.navController!!.setNavigationResult(
                    caller.stateOwner.resultKey,
                    CaptureResult.Failed("Cancelled by user rejecting small image")
                )
                // Pops only after the Failed result is stored, so the previous screen can read it.
                caller.navController!!.popBackStack()
            }
        }
    }

    /**
     * The count of 5 must match the branches in createFragment and the five dots in onViewCreated.
     */
    class HelpPagerAdapter internal constructor(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int = 5

        /**
         * Position 0 to 4 maps to pages one to five; any other position throws.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> HelpPageOneFragment()
            1 -> HelpPageTwoFragment()
            2 -> HelpPageThreeFragment()
            3 -> HelpPageFourFragment()
            4 -> HelpPageFiveFragment()
            else -> throw IllegalStateException("Impossible! Only 5 pages!")
        }
    }

    @JvmField var cameraProvider: ProcessCameraProvider? = null
    @JvmField var preview: Preview? = null
    @JvmField var imageCapture: ImageCapture? = null
    @JvmField var camera: Camera? = null
    /**
     * Written to the saved state as OBTAINED_PHOTO and read back in onCreate.
     */
    var obtainedPhotoUri: Uri? = null
    /**
     * Saved as LOCKED_IN_PREVIEW and shown again over the viewfinder in onViewCreated.
     */
    var lockedInPreviewBitmap: Bitmap? = null
    /**
     * Navigation arguments supply resultKey and pageIndexToReplace.
     */
    override val stateOwner: CameraFragmentArgs by navArgs()
    /**
     * Activity-scoped, so the help flag and the document deletions are shared with other screens
     * of the activity.
     */
    val viewModel: MainActivityViewModel by activityViewModels()
    /**
     * Stays -1 until the viewfinder's display is known; the display listener ignores every other
     * id.
     */
    var displayId = -1
    @JvmField var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Lazy, so the first access must happen while the fragment is attached.
     */
    private val sensorManager by lazy {
        requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    /**
     * May be null on devices without a gravity sensor, and onResume then skips registration.
     */
    private val gravitySensor by lazy { sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) }
    private val gravitySensorListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        // values[2] is the z axis in m/s². A reading of 9.5 exceeds 9.3 and shows the warning,
        // while 8.0 hides it.
        override fun onSensorChanged(event: SensorEvent) {
            if (event.sensor.type == Sensor.TYPE_GRAVITY) {
                val zValue = event.values[2]
                val tooSideways = zValue > 9.3f
                // Sensor events can arrive while there is no view, so the warning is only touched
                // when one exists.
                if (view != null) {
                    requireView().findViewById<View>(R.id.horizontal_music_warning).visibility = if (tooSideways) VISIBLE else INVISIBLE
                }
            }
        }
    }

    private val displayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Registered in onViewCreated and unregistered in onDestroyView.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            // no-op
        }

        // Only changes to the viewfinder's display matter; the new rotation becomes the capture
        // target rotation.
        override fun onDisplayChanged(displayId: Int) {
            val view = view ?: return
            if (displayId == this@CameraFragment.displayId) {
                val display = view.display ?: return
                // Keep captured images oriented with the display
                this@CameraFragment.imageCapture?.targetRotation = display.rotation
            }
        }

        override fun onDisplayRemoved(displayId: Int) {
            // no-op
        }
    }

    /**
     * All three views follow isWriteableEnabled() together; it is called at view creation and by
     * HelpToggleListener.
     */
    fun updateHelpVisibility() {
        requireView().findViewById<View>(R.id.help_pager).visibility = if (viewModel.isWriteableEnabled()) VISIBLE else INVISIBLE
        requireView().findViewById<View>(R.id.close_help).visibility = if (viewModel.isWriteableEnabled()) VISIBLE else INVISIBLE
        requireView().findViewById<View>(R.id.dots).visibility = if (!viewModel.isWriteableEnabled()) INVISIBLE else VISIBLE
    }

    /**
     * Restores the photo state before the view is built, so onViewCreated can redisplay the
     * bitmap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            obtainedPhotoUri = getParcelable("OBTAINED_PHOTO")
            lockedInPreviewBitmap = getParcelable("LOCKED_IN_PREVIEW")
        }
        // A back press stores a Failed result, so the previous screen always gets an answer.
        executeOnNextBackPressed {
            navController!!.setNavigationResult(
                stateOwner.resultKey,
                CaptureResult.Failed("Cancelled by user clicking back")
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        displayManager.unregisterDisplayListener(displayListener)
    }

    /**
     * Pairs with the registration in onResume, so the sensor is only listened to while the screen
     * is resumed.
     */
    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(gravitySensorListener)
    }

    /**
     * Forwards the answer to the shared cameraPermission, which runs the granted or denied
     * handler.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        cameraPermission.onRequestPermissionsResult(requireContext(), this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a permission revoked while paused is caught again.
        cameraPermission.checkPermissions(requireContext(), this)

        (gravitySensor ?: return).let {
            sensorManager.registerListener(gravitySensorListener, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /**
     * Stores both values under the keys that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OBTAINED_PHOTO", obtainedPhotoUri)
        outState.putParcelable("LOCKED_IN_PREVIEW", lockedInPreviewBitmap)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation, the previously locked-in frame is shown over the viewfinder.
        lockedInPreviewBitmap?.let {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                requireView().findViewById<ImageView>(R.id.captured_photo).setImageBitmap(it)
                requireView().findViewById<ImageView>(R.id.captured_photo).visibility = VISIBLE
            }
        }

        // A null handler delivers callbacks on the calling thread's looper.
        displayManager.registerDisplayListener(displayListener, null)

        // Deferred to a later main-thread message tied to the view lifecycle. The display id is
        // read there and falls back to -1 when the viewfinder has no display.
        PlayScoreDispatchers.MAIN_HANDLER.postWithLifecycle(Runnable {
            displayId = this@CameraFragment.view?.let { it.findViewById<PreviewView>(R.id.view_finder).display?.displayId } ?: -1

            requireView().findViewById<View>(R.id.camera_capture_button).setOnClickListener(CaptureClickListener(this@CameraFragment))
            // The provider future completes asynchronously, and CameraBindRunnable then runs on
            // the main executor with only a weak reference to the context.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            val mainExecutor = ContextCompat.getMainExecutor(requireContext())

            cameraProviderFuture.addListener(
                CameraBindRunnable(
                    this@CameraFragment,
                    cameraProviderFuture,
                    WeakReference(requireContext())
                ),
                mainExecutor
            )
        }, viewLifecycleOwner.lifecycle)
        updateHelpVisibility()

        // Action 0 toggles the help flag; action 1 clears it and returns the pager to page 0.
        view.findViewById<View>(R.id.help_button).setOnClickListener(HelpToggleListener(0, this))
        view.findViewById<View>(R.id.close_help).setOnClickListener(HelpToggleListener(1, this))
        view.findViewById<ViewPager2>(R.id.help_pager).adapter = HelpPagerAdapter(this)
        val dot_1 = view.findViewById<ImageView>(R.id.dot_1)
        val dot_2 = view.findViewById<ImageView>(R.id.dot_2)
        val dot_3 = view.findViewById<ImageView>(R.id.dot_3)
        val dot_4 = view.findViewById<ImageView>(R.id.dot_4)
        val dot_5 = view.findViewById<ImageView>(R.id.dot_5)
        // Recolours the five dots whenever the selected help page changes.
        view.findViewById<ViewPager2>(R.id.help_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            private val dots = listOf(
                dot_1, dot_2, dot_3, dot_4, dot_5
            )
            private val selectedColor =
                requireContext().getColor(android.R.color.white)
            private val unselectedColor =
                requireContext().getColor(R.color.grey_mediumdark)

            // For position 2, dot_3 turns white and the other four turn grey.
            override fun onPageSelected(position: Int) {
                val now = when (position) {
                    0 -> dot_1
                    1 -> dot_2
                    2 -> dot_3
                    3 -> dot_4
                    4 -> dot_5
                    else -> throw IllegalStateException("Impossible! Only 5 pages!")
                }
                now.setColorFilter(selectedColor)
                (dots - now)
                    .forEach { it.setColorFilter(unselectedColor) }
            }
        })
    }

    /**
     * Stores a Success whose page index is pageIndexToReplace when it is 0 or more, else null. For
     * example, -1 gives null and 3 gives 3.
     */
    fun navigateWithResult(documentId: String) {
        navController!!.setNavigationResult(
            stateOwner.resultKey,
            CaptureResult.Success(
                documentId,
                if (stateOwner.pageIndexToReplace >= 0) stateOwner.pageIndexToReplace else null
            )
        )
        // The screen is popped only while it is still the current destination.
        if (navController!!.isCurrentDestination(destinationId)) {
            navController!!.popBackStack()
        }
    }

    companion object {
        @JvmField val TAG = CameraFragment::class.simpleName
        /**
         * One instance is shared by every CameraFragment; the granted handler does nothing, and
         * the denied one reports a Failed result and pops.
         */
        private val cameraPermission = PermissionsGuardedAction<CameraFragment>(
            13,
            listOf(Manifest.permission.CAMERA),
            PermissionResultHandler.GRANTED_HANDLER,
            PermissionResultHandler.DENIED_HANDLER
        )
    }

    /**
     * Base for the help pages; an optional arrow view moves the parent's pager forward by one
     * page.
     */
    open class HelpPageFragment : Fragment {
        constructor() : super()

        constructor(layout: Int) : super(layout)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<ImageView>(R.id.arrow)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Assumes the page is hosted by CameraFragment's pager; another parent throws
                    // ClassCastException.
                    val cameraFragment = this@HelpPageFragment.parentFragment as CameraFragment
                    val viewPager = cameraFragment.requireView().findViewById<ViewPager2>(R.id.help_pager)
                    // On the last page this asks for item 5, which ViewPager2 clamps to the last
                    // valid item.
                    viewPager.currentItem = viewPager.currentItem + 1
                }
            })
        }
    }

    /**
     * Each subclass differs only in its layout; HelpPagerAdapter creates them by position.
     */
    class HelpPageOneFragment : HelpPageFragment(R.layout.fragment_camera_help_guide_1)

    class HelpPageTwoFragment : HelpPageFragment(R.layout.fragment_camera_help_guide_2)

    class HelpPageThreeFragment : HelpPageFragment(R.layout.fragment_camera_help_guide_3)

    class HelpPageFourFragment : HelpPageFragment(R.layout.fragment_camera_help_guide_4)

    class HelpPageFiveFragment : HelpPageFragment(R.layout.fragment_camera_help_guide_5)
}
