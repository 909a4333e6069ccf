/*
 * Holds the fixed list of built-in call-screen themes and the style resource for each one. Every
 * entry is built by builtIn, which records the style in a private map keyed by theme id and
 * returns a DeviceTheme that carries no style. The map is therefore filled as a side effect of
 * building the list when the object first initialises. Lookups go by id: findByKey returns the
 * theme or null, and styleRes falls back to the default theme's style for any id it does not know.
 */
package common

import android.app.Activity
import androidx.annotation.StyleRes
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.activity.incoming_call.android.Android10IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.android.Android10OutlineIconsIncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui10IncomingCallAnimation
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui8IncomingCallAnimation
import com.tools.fakecall.core.ui.activity.incoming_call.huawei.HuaweiEmui91IncomingCall
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI2IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUi2IncomingCallNoDefaultActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUi3IncomingCallNoDefaultActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.SSExeprience8IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.SSExperience9IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.vivo.Funtouch9IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.xiaomi.Miui10IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.xiaomi.Miui9IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.xiaomi.XiaomiMiui11IncomingCallActivity
import model.DeviceTheme

/** The built-in call-screen themes, one per incoming-call screen; the first one is the default. */
object DeviceThemes {
    /**
     * These category values are stored on each theme, and two themes fall in the same tab exactly
     * when their strings are equal.
     */
    const val SAMSUNG = "Samsung"
    const val XIAOMI = "Xiaomi"
    const val HUAWEI = "Huawei"
    const val VIVO = "Vivo"
    const val ANDROID = "Android"

    /**
     * The map goes from theme id to style resource and is written only by builtIn. It must be
     * declared above themes, because object properties initialise in order and builtIn writes to
     * this map while the list is being built.
     */
    private val styles = HashMap<String, Int>()

    /**
     * Order matters here. Index 0 is what getDefault returns, and first appearance sets the
     * category order: Samsung, Xiaomi, Huawei, Vivo, Android. Ids must stay unique, since a
     * duplicate would replace the earlier style in styles while findByKey would still return only
     * the first theme.
     */
    private val themes: List<DeviceTheme> = listOf(
        builtIn("samsung_one_ui_3", "One UI 3", SAMSUNG, OneUI3IncomingCallActivity::class.java, R.style.DeviceTheme_Samsung_OneUI3, true),
        builtIn("samsung_one_ui_3_no_avatar", "One UI 3 (no avatar)", SAMSUNG, OneUi3IncomingCallNoDefaultActivity::class.java, R.style.DeviceTheme_Samsung_OneUI3NoDefault),
        builtIn("samsung_one_ui_2", "One UI 2", SAMSUNG, OneUI2IncomingCallActivity::class.java, R.style.DeviceTheme_Samsung_OneUI2),
        builtIn("samsung_one_ui_2_no_avatar", "One UI 2 (no avatar)", SAMSUNG, OneUi2IncomingCallNoDefaultActivity::class.java, R.style.DeviceTheme_Samsung_OneUI2NoDefault),
        builtIn("samsung_experience_9", "Samsung Experience 9", SAMSUNG, SSExperience9IncomingCallActivity::class.java, R.style.DeviceTheme_Samsung_Experience9),
        builtIn("samsung_experience_8", "Samsung Experience 8", SAMSUNG, SSExeprience8IncomingCallActivity::class.java, R.style.DeviceTheme_Samsung_Experience8),
        builtIn("xiaomi_miui_11", "MIUI 11", XIAOMI, XiaomiMiui11IncomingCallActivity::class.java, R.style.DeviceTheme_Xiaomi_Miui11),
        builtIn("xiaomi_miui_10", "MIUI 10", XIAOMI, Miui10IncomingCallActivity::class.java, R.style.DeviceTheme_Xiaomi_Miui10),
        builtIn("xiaomi_miui_9", "MIUI 9", XIAOMI, Miui9IncomingCallActivity::class.java, R.style.DeviceTheme_Xiaomi_Miui9),
        builtIn("huawei_emui_10", "EMUI 10", HUAWEI, HuaweiEmui10IncomingCallAnimation::class.java, R.style.DeviceTheme_Huawei_Emui10),
        builtIn("huawei_emui_9_1", "EMUI 9.1", HUAWEI, HuaweiEmui91IncomingCall::class.java, R.style.DeviceTheme_Huawei_Emui91),
        builtIn("huawei_emui_8", "EMUI 8", HUAWEI, HuaweiEmui8IncomingCallAnimation::class.java, R.style.DeviceTheme_Huawei_Emui8),
        builtIn("vivo_funtouch_9", "Funtouch OS 9", VIVO, Funtouch9IncomingCallActivity::class.java, R.style.DeviceTheme_Vivo_Funtouch9),
        builtIn("android_10", "Android 10", ANDROID, Android10IncomingCallActivity::class.java, R.style.DeviceTheme_Android_Android10),
        builtIn("android_10_outline", "Android 10 (outline icons)", ANDROID, Android10OutlineIconsIncomingCallActivity::class.java, R.style.DeviceTheme_Android_Android10Outline),
    )

    /**
     * Registers style under id before returning the theme; of the entries above, only One UI 3
     * passes isDefault = true.
     */
    private fun builtIn(
        id: String,
        name: String,
        category: String,
        activityClass: Class<out Activity>,
        @StyleRes style: Int,
        isDefault: Boolean = false,
    ): DeviceTheme {
        styles[id] = style
        return DeviceTheme(id = id, name = name, category = category, isDefault = isDefault, activityClass = activityClass)
    }

    /**
     * This is the first entry, One UI 3.
     */
    fun getDefault(): DeviceTheme = themes[0]

    /**
     * A linear search by id that returns null for any id not in the built-in list, such as a
     * "custom_" id.
     */
    fun findByKey(key: String): DeviceTheme? = themes.firstOrNull { it.id == key }

    fun getThemes(): List<DeviceTheme> = themes

    /** The maker tabs, in the order of [getThemes]. */
    fun getCategories(): List<String> = themes.map { it.category }.distinct()

    /**
     * An id with no registered style, such as a custom theme's, gets the default theme's style;
     * getValue cannot miss here because builtIn registered the default as well.
     */
    @StyleRes
    fun styleRes(styleId: String): Int = styles[styleId] ?: styles.getValue(getDefault().id)
}
