package qa

import android.widget.LinearLayout
import com.tencent.mmkv.MMKV
import fragment.BaseCallFragment

/** Honours the OneUI 3 layout choice: 0 stacks answer and reject, 1 puts them side by side. */
class OneUi3CallFragment : BaseCallFragment() {

    override fun buttonsOrientation(): Int =
        if (MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE).getInt("oneui3_layout", 0) == 1) {
            LinearLayout.HORIZONTAL
        } else {
            LinearLayout.VERTICAL
        }
}
