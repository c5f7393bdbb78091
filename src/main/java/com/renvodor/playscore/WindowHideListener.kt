package com.renvodor.playscore

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the view (GONE) once its animation has ended. */
class WindowHideListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.GONE
    }
}
