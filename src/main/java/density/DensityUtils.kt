/*
 * Converts dp to pixels using the system display density, which is read again on every call.
 */
package density

import android.content.res.Resources

object DensityUtils {
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28
     * px.
     */
    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    fun dpToPx(dp: Float): Float = dp * density

    fun dpToPxFloat(dp: Float): Float = dpToPx(dp)
}

val Float.dpToPx: Float
    get() = DensityUtils.dpToPx(this)
