/*
 * Keeps the chosen voice in LiveData and mirrors each pick into the multi-process core MMKV store
 * under three keys, from which loadVoiceState restores it.
 */
package viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.VoiceItem

/** Holds the voice picked on the home screen; the last pick is kept in the core store. */
class FakeCallViewModel : ViewModel() {
    private val _selectedVoice = MutableLiveData<VoiceItem?>()
    val selectedVoice: LiveData<VoiceItem?> = _selectedVoice

    private fun store(): MMKV = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)

    fun onVoiceSelected(v: VoiceItem) {
        _selectedVoice.value = v
        store().edit()
            .putInt(KEY_INDEX, v.index)
            .putString(KEY_NAME, v.name)
            .putString(KEY_URI, v.uri?.toString())
            .apply()
    }

    suspend fun loadVoiceState() {
        val saved = withContext(Dispatchers.IO) {
            val kv = store()
            // A saved voice exists only if its URI key is set; the index defaults to 0 and the
            // name may be null.
            kv.getString(KEY_URI, null)?.let { VoiceItem(kv.getInt(KEY_INDEX, 0), kv.getString(KEY_NAME, null), Uri.parse(it)) }
        }
        // The saved voice is applied only if nothing was selected while the read ran on the IO
        // thread, so a newer pick is never overwritten.
        if (saved != null && _selectedVoice.value == null) _selectedVoice.value = saved
    }

    companion object {
        private const val KEY_INDEX = "last_voice_index"
        private const val KEY_NAME = "last_voice_name"
        private const val KEY_URI = "last_voice_uri"
    }
}
