/*
 * Lists the built-in sounds and recorded files offered by the voice picker, and tracks which one
 * is selected and whether a preview is playing. Indexes are unique across both lists: built-in
 * sounds take 0 to 2 and recordings continue from 3, so selectedIndex alone identifies either
 * kind.
 */
package viewmodel

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import audio.AudioRecorder
import com.beldafen.fakecall.prankfriend.R
import com.tools.fakecall.core.ui.adapter.VoiceDataItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.VoiceItem

class VoiceSelectorViewModel(application: Application) : AndroidViewModel(application) {
    val isPlaying = MutableLiveData(false)
    val selectedVoice = MutableLiveData<VoiceItem?>()
    /**
     * Maps the selection to its index, or to null while nothing is selected.
     */
    val selectedIndex: LiveData<Int?> = selectedVoice.map { it?.index }

    private val _sounds = MutableLiveData<List<VoiceDataItem>>()
    val sounds: LiveData<List<VoiceDataItem>> = _sounds
    private val _recordings = MutableLiveData<List<VoiceDataItem>>()
    val recordings: LiveData<List<VoiceDataItem>> = _recordings

    /** Every voice listed on either tab. */
    val voices: List<VoiceItem>
        get() = (_sounds.value.orEmpty() + _recordings.value.orEmpty())
            .filterIsInstance<VoiceDataItem.SoundItem>().map { it.voice }

    fun loadSounds() {
        val app = getApplication<Application>()
        // Each built-in sound is addressed by an android.resource URI that names its raw resource
        // by integer id, a form MediaPlayer.setDataSource(context, uri) accepts.
        _sounds.value = DEFAULT_SOUNDS.mapIndexed { i, (raw, name) ->
            val uri = Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${app.packageName}/$raw")
            VoiceDataItem.SoundItem(VoiceItem(i, app.getString(name), uri))
        }
    }

    suspend fun loadRecordingFiles() {
        val app = getApplication<Application>()
        val files = withContext(Dispatchers.IO) {
            // listFiles returns null if the directory is missing or unreadable, which gives an
            // empty list here; recordings are ordered oldest first by modification time.
            AudioRecorder.recordingsDir(app).listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() }.orEmpty()
        }
        // With three built-in sounds, the second-oldest recording gets index 3 + 1 = 4.
        _recordings.value = files.mapIndexed { i, file ->
            VoiceDataItem.SoundItem(VoiceItem(DEFAULT_SOUNDS.size + i, file.nameWithoutExtension, Uri.fromFile(file)))
        }
    }

    companion object {
        private val DEFAULT_SOUNDS = listOf(
            R.raw.sound_ring to R.string.home_sound_ring,
            R.raw.sound_beep to R.string.home_sound_beep,
            R.raw.sound_chirp to R.string.home_sound_chirp
        )
    }
}
