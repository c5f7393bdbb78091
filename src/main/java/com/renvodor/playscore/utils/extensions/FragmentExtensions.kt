/*
 * Wraps this fragment's NavController with destinationId in a SafeNavController.
 */
package com.renvodor.playscore.utils.extensions

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

fun Fragment.findSafeNavController(destinationId: Int) = SafeNavController(findNavController(), destinationId)
