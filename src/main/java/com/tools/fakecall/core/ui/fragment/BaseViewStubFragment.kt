package com.tools.fakecall.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.beldafen.fakecall.prankfriend.R

import inflation.InflationFinishedListener

import kotlinx.coroutines.Job

import logging.Logger

abstract class BaseViewStubFragment : Fragment(), LifecycleObserver {

    /// Hold view that is inflated
    private var inflatedView: View? = null

    /// Save state of the fragment
    private var savedState: Bundle? = null

    /// Indicates if the fragment is ready concerning inflation
    private var isReady = false

    /// Flag to indicate that the inflation was started
    private var inflationStarted = false

    /// Job for coroutines
    var job: Job? = null

    abstract val layoutId: Int
    abstract fun onViewBound(view: View, savedInstanceState: Bundle?)

    abstract fun onShown()

    abstract fun onViewDestroyed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isReady = false
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Logger.log("onCreateView")
        /// Inflate the placeholder layout; the real layout is inflated asynchronously in onStart
        val view: View = inflater.inflate(R.layout.fragment_async_inflation, container, false)

        // Registered on the view lifecycle, so ON_RESUME and ON_DESTROY below follow the view, not
        // the fragment.
        viewLifecycleOwner.lifecycle.addObserver(this)
        savedState = savedInstanceState

        return view
    }

    override fun onDetach() {
        super.onDetach()
        isReady = false
    }

    /**
     * Drops the inflated view and clears isReady, so onShown is not called for a view that no
     * longer exists.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewLifecycleDestroy() {
        viewLifecycleOwner.lifecycle.removeObserver(this)
        inflatedView = null
        isReady = false
        inflationStarted = false
        onViewDestroyed()
    }

    override fun onPause() {
        super.onPause()
        job?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifecycleResumed() {
        // onShown only runs once isReady is true, so a resume before the fragment is ready is
        // skipped.
        if (isReady) {
            onShown()
        }
    }

    override fun onStart() {
        super.onStart()

        Logger.log("onStart")
        // inflationStarted is cleared when the view is destroyed, so a rebuilt view is inflated again.
        if (!inflationStarted && !isReady) {
            Logger.log("startupTime inflatView -> " + System.currentTimeMillis())
            inflationStarted = true
            // Inflated with no parent; this fragment is handed to the listener that receives the
            // result.
            AsyncLayoutInflater(requireContext()).inflate(layoutId, null, InflationFinishedListener(this))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Holds the same bundle that onCreateView already stored.
        savedState = savedInstanceState
    }

    /// Called by InflationFinishedListener: attaches the inflated page and binds it
    fun onInflationFinished(view: View) {
        val root = this.view as? ViewGroup ?: return
        root.addView(view)
        inflatedView = view
        isReady = true
        onViewBound(view, savedState)
        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            onShown()
        }
    }
}
