/*
 * A click listener bound to one plan index: each click passes that index, with the shared radio
 * button and card lists, to UpgradePremiumActivity.updateSelection.
 */
package listener

import android.view.View
import android.widget.RadioButton
import androidx.cardview.widget.CardView
import com.beldafen.fakecall.prankfriend.ui.activity.UpgradePremiumActivity

class PlanSelectListener(
    private val activity: UpgradePremiumActivity,
    private val radioButtons: List<RadioButton>,
    private val cardViews: List<CardView>,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.updateSelection(index, radioButtons, cardViews)
    }
}
