/*
 * Exposes four boolean call settings stored in the multi-process core MMKV store, plus the
 * system's default ringtone. Each switch is a read-only LiveData that rereads its key when it
 * gains an active observer and never changes value otherwise.
 */
package viewmodel

import android.app.Application
import android.media.Ringtone
import android.media.RingtoneManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val store = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)

    /**
     * The second argument is the value reported while the key has never been stored: of the four,
     * only the ringtone is on by default.
     */
    val ringtoneEnabled: LiveData<Boolean> = StoredSwitch("ringtone_enabled", true)
    val vibratorEnabled: LiveData<Boolean> = StoredSwitch("vibrator_enabled", false)
    val proximityEnabled: LiveData<Boolean> = StoredSwitch("proximity_enabled", false)
    val goBackHomeEnabled: LiveData<Boolean> = StoredSwitch("go_back_home_enabled", false)

    // The system's default ringtone.
    suspend fun getRingtone(): Ringtone? = withContext(Dispatchers.IO) {
        val app = getApplication<Application>()
        RingtoneManager.getRingtone(
            app, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)
        )
    }

    // The switches write the store directly, so the value is read again whenever a view observes it.
    private inner class StoredSwitch(private val key: String, private val default: Boolean) :
        LiveData<Boolean>() {
        /**
         * Reading here instead of once at construction picks up writes made to the store since the
         * last observer went away.
         */
        override fun onActive() {
            value = store.getBoolean(key, default)
        }
    }
}
