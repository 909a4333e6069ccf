/*
 * Loads avatar images with Glide, scoping each request to the given view and using one drawable as
 * both placeholder and error image.
 */
package image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

object AvatarImageLoader {
    /** Loads url into view; an empty url shows the placeholder. */
    fun loadImage(view: ImageView, url: String, @DrawableRes placeholder: Int = 0, listener: RequestListener<Drawable>? = null) {
        // An empty string becomes a null model, which Glide treats as a failed load and so shows
        // the error drawable; a resource id of 0 sets no drawable.
        Glide.with(view)
            .load(url.ifEmpty { null })
            .placeholder(placeholder)
            .error(placeholder)
            .listener(listener)
            .into(view)
    }
}

/**
 * The same load with no listener.
 */
fun ImageView.load(url: String, placeholderRes: Int) = AvatarImageLoader.loadImage(this, url, placeholderRes)
