/*
 * Builds the dialog around an EditText prefilled with initialName and reports the outcome only
 * through the onSave and onDiscard callbacks, which must be set before the dialog is created.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.beldafen.fakecall.prankfriend.R

/** Asks for the recording's name: Save or Discard. */
class SetAudioNameDialogFragment : DialogFragment() {
    /**
     * These are plain fields, not fragment arguments, so after a recreation they reset to an empty
     * name and callbacks that do nothing.
     */
    var initialName: String = ""
    var onSave: (String) -> Unit = {}
    var onDiscard: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply {
            id = R.id.etAudioName
            setSingleLine()
            setText(initialName)
        }
        // Back presses and outside taps do not dismiss the dialog, so it ends only through one of
        // its two buttons.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.home_set_audio_name)
            .setView(input)
            .setPositiveButton(R.string.home_save) { _, _ -> onSave(input.text.toString().trim()) }
            .setNegativeButton(R.string.home_discard) { _, _ -> onDiscard() }
            .create()
    }
}
