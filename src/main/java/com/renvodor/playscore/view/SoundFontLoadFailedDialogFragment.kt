/*
 * Shows a dialog built from an inflated layout, whose confirm button just dismisses it.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.renvodor.playscore.R

class SoundFontLoadFailedDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        // The layout is inflated with a null parent because the AlertDialog hosts it, not a
        // container view.
        val view = inflater.inflate(R.layout.dialog_sound_font_load_failed, null)
        // The listener calls the DialogFragment's own dismiss, so the fragment is removed together
        // with its dialog.
        view.findViewById<Button>(R.id.confirm_button).setOnClickListener { dismiss() }
        builder.setView(view)
        val dialog = builder.create()
        return dialog
    }

    companion object {
        private val TAG = SoundFontLoadFailedDialogFragment::class.simpleName
    }
}
