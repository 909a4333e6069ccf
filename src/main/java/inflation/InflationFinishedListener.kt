/*
 * Forwards every view finished by AsyncLayoutInflater to the fragment's onInflationFinished,
 * dropping the layout id and parent it was given.
 */
package inflation

import android.view.View
import android.view.ViewGroup
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import com.tools.fakecall.core.ui.fragment.BaseViewStubFragment

class InflationFinishedListener(private val fragment: BaseViewStubFragment) : AsyncLayoutInflater.OnInflateFinishedListener {
    override fun onInflateFinished(view: View, resid: Int, parent: ViewGroup?) {
        fragment.onInflationFinished(view)
    }
}
