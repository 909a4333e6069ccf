/*
 * Shows a short Toast from a Context or a Fragment; a detached fragment shows nothing.
 */
package util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun showToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

fun showToast(fragment: Fragment, text: String) {
    fragment.context?.let { showToast(it, text) }
}
