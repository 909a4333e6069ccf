/*
 * Builds a voice picker on top of the asynchronous-inflation base: the base inflates
 * fragment_voice_selector and then calls onViewBound, which wires a RecyclerView to a
 * VoicesAdapter. Selection and playback state live in a VoiceSelectorViewModel scoped to the host
 * activity, so the activity and the fragment see the same selection. Tapping a voice stores it as
 * the selected voice, and the second adapter callback starts or pauses the activity's MediaPlayer.
 * Subclasses supply loadVoices, which runs on every start.
 */
package com.tools.fakecall.core.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.activity.VoiceSelectorActivity
import com.tools.fakecall.core.ui.adapter.VoiceDataItem
import com.tools.fakecall.core.ui.adapter.VoicesAdapter

import decoration.DividerDecoration

import java.io.IOException
import java.util.ArrayList

import logging.Logger

import observer.VoiceSelectorObserver

import viewmodel.VoiceSelectorViewModel

abstract class BaseVoiceSelectorFragment : BaseViewStubFragment() {

    protected val viewModel: VoiceSelectorViewModel by activityViewModels()

    private var voices: List<VoiceDataItem> = ArrayList<VoiceDataItem>()

    lateinit var voicesAdapter: VoicesAdapter

    abstract fun loadVoices()

    override val layoutId: Int get() = R.layout.fragment_voice_selector

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {

        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        // The first lambda gets the tapped position, and the voice of the SoundItem at that
        // position in the adapter's current list becomes the selected voice.
        voicesAdapter = VoicesAdapter(requireContext(), false, { position: Int ->
            Logger.log("Voice selected: $position")
            viewModel.selectedVoice.value = (voicesAdapter.currentList[position] as VoiceDataItem.SoundItem).voice
        }, {
            // Works as a toggle: while the view model reports playing, it pauses the activity's
            // player and clears the flag; otherwise it starts a player that exists and is not
            // already playing.
            val activity = activity as VoiceSelectorActivity?
            if (viewModel.isPlaying.value!!) {
                if (activity != null) {
                    activity.viewModel.isPlaying.value = false
                    try {
                        val mediaPlayer: MediaPlayer? = activity.mediaPlayer
                        if (mediaPlayer != null && mediaPlayer.isPlaying) {
                            mediaPlayer.pause()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else if (activity != null) {
                try {
                    val mediaPlayer: MediaPlayer? = activity.mediaPlayer
                    if (mediaPlayer != null && !mediaPlayer.isPlaying) {
                        mediaPlayer.start()
                        // The flag is set only after start() returns, so a failed start leaves it
                        // unset.
                        activity.viewModel.isPlaying.value = true
                    }
                } catch (e: IOException) {
                    activity.viewModel.isPlaying.value = false
                    e.printStackTrace()
                }
            }
        })

        // Divider drawn between the voice items
        val divider: DividerDecoration = DividerDecoration(ContextCompat.getDrawable(requireContext(), R.drawable.list_voice_divider)!!)

        // The RecyclerView that displays the voices
        val recyclerView: RecyclerView? = this.view?.findViewById(R.id.recyclerView)
        // All RecyclerView setup is skipped if the inflated view has no recyclerView id.
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = voicesAdapter
        recyclerView?.setHasFixedSize(true)
        recyclerView?.addItemDecoration(divider)

        // Both observers are bound to the view lifecycle and are removed again in onDestroyView.
        viewModel.selectedVoice.observe(
            viewLifecycleOwner, VoiceSelectorObserver(
                this,
                0
            )
        )

        viewModel.isPlaying.observe(
            viewLifecycleOwner, VoiceSelectorObserver(
                this,
                1
            )
        )

        this.view?.findViewById<AppCompatImageView>(R.id.imageView2)?.setImageResource(
            R.drawable.box
        )
    }

    override fun onDestroyView() {
        viewModel.selectedVoice.removeObservers(viewLifecycleOwner)
        viewModel.isPlaying.removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // super.onStart may only begin the asynchronous inflation, so loadVoices can run before
        // onViewBound has run.
        loadVoices()
    }
}
