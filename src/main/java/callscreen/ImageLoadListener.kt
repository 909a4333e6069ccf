package callscreen

import androidx.core.view.isVisible
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui91IncomingCall
import logging.Logger

// index 0: the bundled wallpaper was requested, 1: the caller's own background image
class ImageLoadListener(private val activity: HuaweiEmui91IncomingCall, private val index: Int) {
    fun onImageLoaded(key: String?, success: Boolean) {
        if (!success && index == 1) {
            Logger.log("Background $key failed, showing the bundled wallpaper")
        }
        // The header shows an image either way (the error drawable on failure), so darken it for the text
        activity.binding.backgroundGradient.isVisible = true
    }
}
