/*
 * Downloads the popup image from the activity's URL and decodes it into activity.bitmap. Any
 * exception, such as a bad URL or a network error, is only logged. run is called directly by the
 * popup runnable inside its own worker thread.
 */
package callbacks

import android.graphics.BitmapFactory

import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity

import logging.Logger

import java.net.URL

class PopupImageThread(private val activity: MainActivity) : Thread() {

    override fun run() {
        try {
            URL(activity.popupImageUrl).openStream().use {
                activity.bitmap = BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            Logger.debug("popup image not loaded: $e")
        }
    }
}
