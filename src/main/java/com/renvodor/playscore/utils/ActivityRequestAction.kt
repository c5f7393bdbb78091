package com.renvodor.playscore.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * A generic data class representing an action that can be requested from an Activity.
 *
 * This class encapsulates the logic for launching an Activity and handling its result,
 * making it easier to manage Activity results in a more structured way.
 *
 * @param F The type of the Fragment that initiates the request.
 * @param code The request code to identify the request when the result is delivered.
 * @param intent A lambda function that provides the Intent to launch the requested Activity.
 *               It takes the Context and the Fragment as parameters.
 * @param handleResult A lambda function that handles the result delivered by the Activity.
 *                     It takes the Context, the Fragment, and the result Intent as parameters.
 * @param handleFailure A lambda function that handles the failure scenario if the Activity result is not RESULT_OK.
 *                      It takes the Context, the Fragment, and the result code as parameters.
 *                      Defaults to a no-op lambda if not provided.
 */
data class ActivityRequestAction<F : Fragment>(
  val code: Int,
  private val intent: (Context, F) -> Intent,
  private val handleResult: (Context, F, Intent?) -> Unit,
  private val handleFailure: (Context, F, Int) -> Unit = { _, _, _ -> }
) {
  /**
   * Launches the Activity associated with this action.
   *
   * @param context The context to be used for launching the Activity.
   * @param fragment The Fragment that initiates this request.
   */
  fun makeRequest(context: Context, fragment: F) {
    // The same code is checked in handleActivityResult, so it must be unique among actions on this
    // fragment.
    fragment.startActivityForResult(intent(context, fragment), code)
  }

  /**
   * Handles the result delivered by the Activity.
   *
   * @param context The context to be used for handling the result.
   * @param fragment The Fragment that initiated the request.
   * @param requestCode The request code associated with the result.
   * @param resultCode The result code returned by the Activity.
   * @param data The Intent carrying the result data from the Activity.
   */
  fun handleActivityResult(context: Context, fragment: F, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results carrying another request code are ignored, so several actions can share one
    // fragment's result callback as long as their codes differ.
    if (requestCode == code) {
      // Any result other than RESULT_OK, including a cancel, goes to handleFailure. Data may be
      // null even on success.
      if (resultCode == Activity.RESULT_OK) {
        handleResult(context, fragment, data)
      } else {
        // Only the result code is passed on failure; any returned Intent is dropped.
        handleFailure(context, fragment, resultCode)
      }
    }
  }
}
