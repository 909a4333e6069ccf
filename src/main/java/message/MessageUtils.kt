/*
 * Shows the text as a short Toast in the given context.
 */
package message

import android.content.Context
import android.widget.Toast

object MessageUtils {
    fun showMessage(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
