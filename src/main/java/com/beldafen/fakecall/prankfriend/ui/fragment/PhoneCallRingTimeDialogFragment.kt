/*
 * Shows the ring time choices as a single-choice dialog whose checked row is the value stored
 * under phone_call_ring_time, or 30 when unset. A tap stores the chosen seconds, updates the
 * parent fragment's detail text when that view exists, and closes the dialog.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.tencent.mmkv.MMKV

// Picks the seconds an unanswered call rings before it ends.
class PhoneCallRingTimeDialogFragment : DialogFragment() {

    private val seconds = intArrayOf(15, 30, 45, 60, 90, 120)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Multi-process mode lets other processes of the app read the value.
        val store = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)
        val labels = seconds.map { getString(R.string.seconds_value, it) }.toTypedArray()
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.phone_call_ring_time)
            .setSingleChoiceItems(labels, seconds.indexOf(store.getInt("phone_call_ring_time", 30))) { dialog, which ->
                store.encode("phone_call_ring_time", seconds[which])
                // For which = 2, this stores 45 and shows the end-call text followed by 45s.
                parentFragment?.view?.findViewById<TextView>(R.id.tvPhoneCallRingTimeDetail)?.text =
                    "${getText(R.string.end_call_after)} ${seconds[which]}s"
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
