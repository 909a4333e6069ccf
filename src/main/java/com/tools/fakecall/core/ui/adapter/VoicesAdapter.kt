/*
 * Shows voices in a RecyclerView while keeping selection and play state in the adapter rather than
 * in the items. The host sets selectedVoice and isPlaying, each setter redraws every row, and
 * onBindViewHolder derives each row's radio, play-button visibility and label from those two
 * values. A row tap reports its adapter position through onSelect. The play button calls
 * onPlayToggle with no position, which leaves it to the host to know which voice is selected.
 */
package com.tools.fakecall.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.beldafen.fakecall.prankfriend.R
import model.VoiceItem

/** Voice rows: tap a row to select it; the selected row shows a play/pause button. */
class VoicesAdapter(
    private val context: Context,
    playing: Boolean,
    private val onSelect: (position: Int) -> Unit,
    private val onPlayToggle: () -> Unit
) : ListAdapter<VoiceDataItem, VoicesAdapter.ViewHolder>(DIFF) {

    /**
     * Each row's voice is compared with this by equals; null leaves every radio unchecked and
     * hides every play button.
     */
    var selectedVoice: VoiceItem? = null
        set(value) { field = value; notifyDataSetChanged() }

    var isPlaying: Boolean = playing
        set(value) { field = value; notifyDataSetChanged() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_voice, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast holds because SoundItem is the only case of the sealed VoiceDataItem.
        val voice = (getItem(position) as VoiceDataItem.SoundItem).voice
        val selected = voice == selectedVoice
        holder.name.text = voice.name
        holder.radio.isChecked = selected
        holder.play.visibility = if (selected) View.VISIBLE else View.GONE
        // The label is set on every row, but only the selected row's button is visible, so in
        // effect it shows that voice's state.
        holder.play.setText(if (isPlaying) R.string.home_pause else R.string.home_play)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radio: RadioButton = view.findViewById(R.id.radioVoice)
        val name: TextView = view.findViewById(R.id.tvVoiceItemName)
        val play: Button = view.findViewById(R.id.btnPlayVoice)

        init {
            // A tap is dropped when the position is NO_POSITION, which happens while the row is
            // being removed or an adapter update is pending.
            view.setOnClickListener { if (bindingAdapterPosition != RecyclerView.NO_POSITION) onSelect(bindingAdapterPosition) }
            play.setOnClickListener { onPlayToggle() }
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<VoiceDataItem>() {
            // Rows are identified by uri, so a voice whose name changed but whose uri did not is
            // updated in place rather than removed and re-added.
            override fun areItemsTheSame(oldItem: VoiceDataItem, newItem: VoiceDataItem) =
                (oldItem as VoiceDataItem.SoundItem).voice.uri == (newItem as VoiceDataItem.SoundItem).voice.uri

            // SoundItem is a data class, so this compares the wrapped VoiceItem objects with their
            // equals.
            override fun areContentsTheSame(oldItem: VoiceDataItem, newItem: VoiceDataItem) = oldItem == newItem
        }
    }
}
