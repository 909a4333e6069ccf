/*
 * Feeds the base voice selector with sounds. onViewBound observes the view model's sounds with a
 * VoiceObserver, and onViewDestroyed removes that observer. loadVoices fills the same data.
 */
package com.tools.fakecall.core.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.viewModelScope
import callback.VoiceObserver
import kotlinx.coroutines.launch
import logging.Logger

class SoundsSelectorFragment : BaseVoiceSelectorFragment() {
    companion object {
        const val selectorIndex = 0
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?) {
        super.onViewBound(view, savedInstanceState)
        viewModel.sounds.observe(viewLifecycleOwner, VoiceObserver(this))
    }

    override fun onViewDestroyed() {
        Logger.log(message = "onViewDestroyEvent")
        viewModel.sounds.removeObservers(viewLifecycleOwner)
    }

    /**
     * Runs in viewModelScope, so the load is not tied to this fragment's view and survives its
     * re-creation.
     */
    override fun loadVoices() {
        viewModel.viewModelScope.launch { viewModel.loadSounds() }
    }

    override fun onShown() {
    }
}
