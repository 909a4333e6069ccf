/*
 * Typed holder for the premium upgrade screen's views: a close button, three plan cards that each
 * have a radio button, continue, restore and manage-subscription buttons, a progress bar and
 * several texts. The two Groups, premiumStatusViews and purchaseViews, let a caller change the
 * visibility of a whole section with one call. Like the EMUI 9 binding it has no inflate or bind,
 * so the creator supplies every view in constructor order.
 */
package databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView

// Binding of layout activity_upgrade_premium.
class ActivityUpgradeBinding(
    private val rootView: ConstraintLayout,
    val btnClose: ImageView,
    val btnContinue: MaterialButton,
    val btnManagerSubs: Button,
    val btnRestore: Button,
    val cardView5: CardView,
    val cardViewMonthSubs: CardView,
    val cardViewPayOneTime: CardView,
    val cardViewYearSubs: CardView,
    val constraintLayout: ConstraintLayout,
    val flow11: Flow,
    val flow12: Flow,
    val flow8: Flow,
    val flow9: Flow,
    val imageView3: ImageView,
    val ivHot: ImageView,
    val loadingProgress: ProgressBar,
    val premiumStatusViews: Group,
    val purchaseViews: Group,
    val radioPayOneTime: RadioButton,
    val radioSubMonth: RadioButton,
    val radioSubYear: RadioButton,
    val shapeableImageView: ShapeableImageView,
    val textView16: TextView,
    val textView17: TextView,
    val textView18: TextView,
    val textView19: TextView,
    val textView20: TextView,
    val textView23: TextView,
    val tvExpriedDate: TextView,
    val tvPayOneTime: TextView,
    val tvPayOneTimeDesc: TextView,
    val tvPremiumStatus: TextView,
    val tvSubMonth: TextView,
    val tvSubYear: TextView,
    val tvSubYearPrice: TextView,
    val tvSwipeDesc: TextView
) : ViewBinding {
    /**
     * Typed as ConstraintLayout so callers reach its API without a cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
