/*
 * A click listener for UpgradePremiumActivity whose index, fixed at construction, picks the
 * action; any other index makes the click do nothing.
 */
package listener

import android.content.Intent
import android.net.Uri
import android.view.View
import com.beldafen.fakecall.prankfriend.ui.activity.UpgradePremiumActivity

// 0 closes the screen, 1 opens the store's subscription management.
class SimpleClickListener(private val activity: UpgradePremiumActivity, private val index: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.finish()
            // The VIEW intent puts this app's package name in the query; if no app can handle it,
            // startActivity throws ActivityNotFoundException.
            1 -> activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
                )
            )
        }
    }
}
