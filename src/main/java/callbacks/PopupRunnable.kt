package callbacks

import android.view.View

import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity

// 0: show the loading dialog and fetch the popup image; 1: show the popup, or leave when no image came.
class PopupRunnable(private val activity: MainActivity, private val step: Int) : Runnable {

    override fun run() {
        if (step == 0) {
            activity.loadingDialog?.show()
            Thread {
                PopupImageThread(activity).run()
                activity.handler?.post(PopupRunnable(activity, 1))
            }.start()
            return
        }
        activity.loadingDialog?.dismiss()
        val image = activity.image
        if (activity.bitmap == null || image == null) {
            activity.finishAfterTransition()
            return
        }
        image.setImageBitmap(activity.bitmap)
        image.visibility = View.VISIBLE
        activity.full.visibility = View.VISIBLE
    }
}
