/*
 * Holds the four dot images of the loading-dots view, their ConstraintLayout container and the
 * Flow that arranges them, all under a ConstraintLayout root.
 */
package databinding

import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

class HuaweiLoadingDotsBinding(
    private val rootView: ConstraintLayout,
    val dotsParent: Flow,
    val dotsLayout: ConstraintLayout,
    val ivDot1: ImageView,
    val ivDot2: ImageView,
    val ivDot3: ImageView,
    val ivDot4: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
