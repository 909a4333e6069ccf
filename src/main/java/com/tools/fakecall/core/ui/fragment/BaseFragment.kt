package com.tools.fakecall.core.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment(), LifecycleObserver {

    var job: Job? = null

    // Called when the view lifecycle reaches ON_RESUME
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResumed() {
        onResumeEvent()
    }

    // This method is invoked by onLifecycleResumed()
    abstract fun onResumeEvent()

    override fun onDestroyView() {
        // Runs before super.onDestroyView() so this view's lifecycle drops the fragment; each new
        // view registers it again in onViewCreated.
        viewLifecycleOwner.lifecycle.removeObserver(this)
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The job is not cleared after cancelling, and cancelling a finished job does nothing.
        job?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observe the view lifecycle to receive its ON_RESUME event
        viewLifecycleOwner.lifecycle.addObserver(this)
    }
}
