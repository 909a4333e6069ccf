/*
 * Offers the shortcut delays as a single-choice dialog whose checked row is the value stored under
 * delay_timer_shortcut, or 3 when unset. A tap stores the chosen seconds, writes the formatted
 * detail into the parent fragment's text view when that view exists, and dismisses the dialog.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tencent.mmkv.MMKV

// Picks the seconds a launcher shortcut waits before its call shows.
class ShortcutDelayTimeDialogFragment : DialogFragment() {

    private val seconds = intArrayOf(3, 5, 10, 15, 30, 60)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Multi-process mode lets other processes of the app read the value.
        val store = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)
        val labels = seconds.map { getString(R.string.seconds_value, it) }.toTypedArray()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delay_timer_for_shortcut)
            .setSingleChoiceItems(labels, seconds.indexOf(store.getInt("delay_timer_shortcut", 3))) { dialog, which ->
                store.encode("delay_timer_shortcut", seconds[which])
                parentFragment?.view?.findViewById<TextView>(R.id.tvShortcutTimerDetail)?.text =
                    getString(R.string.delay_timer_for_shortcut_detail, seconds[which])
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
