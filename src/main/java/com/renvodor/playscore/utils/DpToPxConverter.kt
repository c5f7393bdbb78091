package com.renvodor.playscore.utils

import android.content.Context
import kotlin.math.roundToInt

/**
 * Class responsible for converting device-independent pixels (dp) to actual
 * pixel values on the current device.
 *
 * @param context The Android context used to access resources and display metrics.
 */
class DpToPxConverter(context: Context) {

  /**
   * Lazily fetches and stores the density of the current device.
   */
  private val density: Float by lazy {
    // Read once on first use, so later density changes are not seen by this instance.
    context.resources.displayMetrics.density
  }

  /**
   * Converts a dp value to its pixel equivalent based on the device's display density.
   *
   * @param dp The value in device-independent pixels.
   * @return The equivalent value in actual pixels.
   */
  operator fun invoke(dp: Int): Int {
    // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which becomes 28.
    return (dp * density).roundToInt()
  }

  /**
   * An overloaded version of the invoke function that takes a Float dp value
   * and returns a Float pixel value.
   *
   * @param dp The value in device-independent pixels as a Float.
   * @return The equivalent value in actual pixels as a Float.
   */
  operator fun invoke(dp: Float): Float {
    // Unrounded, so fractional pixels are kept.
    return dp * density
  }
}
