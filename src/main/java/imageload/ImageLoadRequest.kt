/*
 * Glide listener that relays a load's outcome to every listener in callbacks, together with the
 * key the request was created with. Listeners are added to callbacks before the load ends. Both
 * methods return false so that Glide still sets the image or the error drawable on the target.
 */
package imageload

import android.graphics.drawable.Drawable
import callscreen.ImageLoadListener
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadRequest private constructor(val key: String?) : RequestListener<Drawable> {
    /**
     * Only listeners present when the load finishes are called; any added later are not notified.
     */
    val callbacks: MutableList<ImageLoadListener> = mutableListOf()

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        callbacks.forEach { it.onImageLoaded(key, false) }
        // false lets Glide show the error drawable
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        callbacks.forEach { it.onImageLoaded(key, true) }
        // false leaves setting the loaded drawable on the target to Glide.
        return false
    }

    companion object {
        /**
         * The only way to build one; key may be null and is passed to the listeners unchanged.
         */
        fun create(key: String?): ImageLoadRequest = ImageLoadRequest(key)
    }
}
