/*
 * Opens the default MMKV store in onCreate, so mmkv stays null until super.onCreate has run in a
 * subclass. appUpdateManager is not set here.
 */
package base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateManager
import com.tencent.mmkv.MMKV

open class BaseActivity : AppCompatActivity() {

    var appUpdateManager: AppUpdateManager? = null
    var mmkv: MMKV? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mmkv = MMKV.defaultMMKV()
    }
}
