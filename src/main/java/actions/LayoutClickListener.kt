/*
 * Routes the clicks of the OneUI 3 layout screen by index. 0 and 2 pick layouts 0 and 1 on the
 * screen, 1 closes it, and 3 saves the choice. Saving stores 1 when the horizontal radio button is
 * checked and 0 otherwise, under "oneui3_layout" in the multi-process store. It then returns the
 * same value as "data" and closes. A missing radio button counts as unchecked.
 */
package actions

import android.app.Activity
import android.content.Intent
import android.view.View
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.radiobutton.MaterialRadioButton
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.ui.activity.OneUi3LayoutChangeActivity

class LayoutClickListener(
    private val activity: OneUi3LayoutChangeActivity,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.selectLayout(0)
            1 -> activity.finish()
            2 -> activity.selectLayout(1)
            3 -> {
                val horizontal = activity.findViewById<MaterialRadioButton>(R.id.layoutHorizontalRadioButton)?.isChecked == true
                val layout = if (horizontal) 1 else 0
                // Read by the OneUI 3 call screen (qa.OneUi3CallFragment).
                MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!.encode("oneui3_layout", layout)
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", layout))
                activity.finish()
            }
        }
    }
}
