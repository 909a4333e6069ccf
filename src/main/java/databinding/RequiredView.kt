/*
 * Finds a child view by id for the bindings and throws with the id's resource name when it is
 * missing.
 */
package databinding

import android.view.View
import androidx.viewbinding.ViewBindings

internal fun <T : View> View.requiredView(id: Int): T =
    ViewBindings.findChildViewById(this, id)
        ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
