package com.renvodor.playscore.view

import android.view.View

import kotlinx.android.synthetic.main.fragment_camera.*

class HelpToggleListener(private val action: Int, private val target: Any) : View.OnClickListener {

    // target must be a CameraFragment. Action 0 flips the preview-only flag. Action 1 clears it
    // and returns the pager to page 0.
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                (target as CameraFragment).viewModel.setPreviewOnlyFlag(!(target as CameraFragment).viewModel.isPreviewOnlyEnabled())
                (target as CameraFragment).updateHelpVisibility()
            }

            1 -> {
                (target as CameraFragment).viewModel.setPreviewOnlyFlag(false)
                (target as CameraFragment).updateHelpVisibility()
                (target as CameraFragment).help_pager.setCurrentItem(0)
            }

            else -> throw NullPointerException()
        }
    }
}
