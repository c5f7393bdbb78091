/*
 * Supplies the fragment's arguments Bundle on each call and fails with IllegalStateException when
 * the fragment has none.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsProvider(private val fragment: Fragment) : () -> Bundle {

    override fun invoke(): Bundle = fragment.arguments ?: error("Fragment $fragment has null arguments")
}
