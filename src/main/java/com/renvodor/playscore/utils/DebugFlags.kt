/*
 * Compile-time debug switches, each set to false.
 */
package com.renvodor.playscore.utils

object DebugFlags {
  const val any = false
  const val ENABLE_ALL_FEATURES = false
  const val PROMPT_REVIEW_MUCH_MORE_FREQUENTLY = false
  const val REJECT_ALL_JPEGS_AS_LOW_RESOLUTION = false
  const val EXPORT_IMAGES_SENT_TO_RSL = false

  /**
   * Builds no text from the constants; the literal is returned exactly as written.
   */
  override fun toString(): String =
    "DebugFlags(ENABLE_ALL_FEATURES=false, EXPORT_IMAGES_SENT_TO_RSL=false, PROMPT_REVIEW_MUCH_MORE_FREQUENTLY=false, REJECT_ALL_JPEGS_AS_LOW_RESOLUTION=false, )"
}
