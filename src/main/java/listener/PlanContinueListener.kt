/*
 * On each click, asks UpgradePremiumActivity.updateSelection to select index 2 among the given
 * radio buttons and cards, whichever view was clicked, and passes both lists through unchanged.
 */
package listener

import android.view.View
import android.widget.RadioButton
import androidx.cardview.widget.CardView
import com.beldafen.fakecall.prankfriend.ui.activity.UpgradePremiumActivity

// Selects the one-time plan, the third card.
class PlanContinueListener(
    private val activity: UpgradePremiumActivity,
    private val radioButtons: List<RadioButton>,
    private val cardViews: List<CardView>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.updateSelection(2, radioButtons, cardViews)
    }
}
