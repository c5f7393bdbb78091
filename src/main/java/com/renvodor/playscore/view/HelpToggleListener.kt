package com.renvodor.playscore.view

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.renvodor.playscore.R

class HelpToggleListener(private val action: Int, private val target: Any) : View.OnClickListener {

    // target must be a CameraFragment. Action 0 flips the show-hints flag. Action 1 clears it
    // and returns the pager to page 0.
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                (target as CameraFragment).viewModel.setWriteableFlag(!(target as CameraFragment).viewModel.isWriteableEnabled())
                (target as CameraFragment).updateHelpVisibility()
            }

            1 -> {
                (target as CameraFragment).viewModel.setWriteableFlag(false)
                (target as CameraFragment).updateHelpVisibility()
                (target as CameraFragment).requireView().findViewById<ViewPager2>(R.id.help_pager).setCurrentItem(0)
            }

            else -> throw NullPointerException()
        }
    }
}
