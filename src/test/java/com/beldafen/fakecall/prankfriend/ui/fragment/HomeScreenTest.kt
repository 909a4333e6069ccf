/*
 * Drives the home page (FakeCallFragment inside MainActivity) and the voice-picker and recording
 * screens it leads to. Results from child screens are faked by taking the request the activity
 * started for a result and answering it with receiveResult, so every test reads a request before
 * replying to it. openMain grants permissions and drains the activities started at launch, and
 * home waits for the fragment's view. Both must run before any view lookup. waitFor polls the
 * looper for work that finishes off the main thread.
 */
package com.beldafen.fakecall.prankfriend.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.beldafen.fakecall.prankfriend.R
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.google.android.material.textfield.TextInputLayout
import com.tools.fakecall.core.ui.activity.ChooseTimeActivity
import com.tools.fakecall.core.ui.activity.DeviceThemeSelectorActivity
import com.tools.fakecall.core.ui.activity.RecordingActivity
import com.tools.fakecall.core.ui.activity.VoiceSelectorActivity
import com.tools.fakecall.core.ui.fragment.SoundsSelectorFragment
import common.DeviceThemes
import java.io.File
import model.CallInfo
import model.VoiceItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Registered under the "com.android.contacts" authority, it answers every query, whatever its
     * arguments, with one row: display_name "Bob" and a null photo_uri. Inserts, updates and
     * deletes change nothing.
     */
    class ContactsStub : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("display_name", "photo_uri")).apply { addRow(arrayOf<Any?>("Bob", null)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * idle runs only tasks already due and does not move the clock. There are at most 300 rounds
     * of 10 ms sleeps, about 3 s in all.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /**
     * Grants the permissions on the shadow application, so permission checks in the screens report
     * them as granted.
     */
    private fun grant(vararg permissions: String) = shadowOf(context as android.app.Application).grantPermissions(*permissions)

    private fun home(main: MainActivity): FakeCallFragment {
        // first() throws if no FakeCallFragment is attached.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<FakeCallFragment>().first()
        // fragment.view is null until the layout is inflated. Finding btnSave shows the page's
        // views are in place.
        waitFor("home page inflated") { fragment.view?.findViewById<View>(R.id.btnSave) != null }
        return fragment
    }

    private fun openMain(): MainActivity {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_CONTACTS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each read of nextStartedActivity removes one entry from the queue. Emptying it means
        // later reads see only what the test itself triggers.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    @Test
    fun saveWithEmptyNumberShowsErrorAndGoesNowhere() {
        val main = openMain()
        val root = home(main).requireView()
        root.findViewById<View>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The error sits on the TextInputLayout, and the null check below confirms that nothing
        // was started.
        assertEquals(context.getString(R.string.invalid_number), root.findViewById<TextInputLayout>(R.id.contactPhoneLayout).error)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun filledFormSaveOpensChooseTimeWithThoseValues() {
        val main = openMain()
        val root = home(main).requireView()
        root.findViewById<EditText>(R.id.tfContactName).setText("Alice")
        root.findViewById<EditText>(R.id.tfContactPhoneNumber).setText("5550100")

        val photo = Uri.parse("content://media/external/images/media/7")
        root.findViewById<View>(R.id.ivContactAvatar).performClick()
        // receiveResult delivers the reply by the request's code, so the result reaches the
        // launcher that started this request.
        val photoRequest = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(photoRequest, Activity.RESULT_OK, Intent().setData(photo))

        // VoiceItem with index 1, the name "Beep" and the URI of a raw resource in this app. The
        // final intent must carry that URI as a string.
        val voice = VoiceItem(1, "Beep", Uri.parse("android.resource://${context.packageName}/${R.raw.sound_beep}"))
        root.findViewById<View>(R.id.btnAddVoice).performClick()
        val voiceRequest = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(VoiceSelectorActivity::class.java.name, voiceRequest.component?.className)
        // The picked voice travels under the "data" extra, and the name label updates only after
        // the looper idles.
        shadowOf(main).receiveResult(voiceRequest, Activity.RESULT_OK, Intent().putExtra("data", voice))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Beep", root.findViewById<TextView>(R.id.tvVoiceName).text.toString())

        val theme = DeviceThemes.getThemes()[1]
        root.findViewById<View>(R.id.btnChooseTheme).performClick()
        // The theme request only appears in the queue after the looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        val themeRequest = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(DeviceThemeSelectorActivity::class.java.name, themeRequest.component?.className)
        shadowOf(main).receiveResult(themeRequest, Activity.RESULT_OK, Intent().putExtra("data", theme))
        assertEquals(theme.name, root.findViewById<TextView>(R.id.tvSelectedTheme).text.toString())

        root.findViewById<View>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(ChooseTimeActivity::class.java.name, next.component?.className)
        // The typed getParcelableExtra overload. !! fails the test if the extra is missing.
        val info = next.getParcelableExtra("fake_call_info", CallInfo::class.java)!!
        assertEquals("Alice", info.name)
        assertEquals("5550100", info.number)
        assertEquals(photo.toString(), info.photoUri)
        assertEquals(voice.uri.toString(), info.voiceUri)
        assertEquals(theme.id, info.themeKey)
    }

    @Test
    fun rebuiltHomeViewStillPicksContact() {
        // Registered before MainActivity opens, so the fragment's lookup of the picked contact
        // reaches this provider.
        Robolectric.setupContentProvider(ContactsStub::class.java, "com.android.contacts")
        val main = openMain()
        val fragment = home(main)
        // Detaching and reattaching destroys and rebuilds the fragment's view while keeping the
        // same fragment. The test checks that the new view is still wired to the contact result.
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        waitFor("home page inflated again") { fragment.view?.findViewById<View>(R.id.btnContactPicker) != null }
        // The root is read again because the old view is gone after the rebuild.
        val root = fragment.requireView()

        root.findViewById<View>(R.id.btnContactPicker).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        // Whatever contact URI comes back, the provider answers with "Bob", which must land in the
        // rebuilt name field.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")))
        assertEquals("Bob", root.findViewById<EditText>(R.id.tfContactName).text.toString())
    }

    @Test
    fun voicePickerListsDefaultsPlaysAndReturnsOne() {
        grant(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES)
        val activity = Robolectric.buildActivity(VoiceSelectorActivity::class.java).setup().get()
        lateinit var list: RecyclerView
        // Loops until the first row of the sounds list is bound, and stores the RecyclerView in
        // list on the way.
        waitFor("default sounds listed") {
            val page = activity.supportFragmentManager.fragments.filterIsInstance<SoundsSelectorFragment>().firstOrNull()
            page?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { list = it }?.findViewHolderForAdapterPosition(0) != null
        }
        // The picker is expected to offer exactly 3 default sounds.
        assertEquals(3, list.adapter!!.itemCount)

        val first = activity.viewModel.voices.first()
        // ShadowMediaPlayer must know a data source before it can prepare it. MediaInfo(2000, 0)
        // gives a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, first.uri), ShadowMediaPlayer.MediaInfo(2000, 0))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Playback starts through the asynchronous player path, so the test waits for isPlaying to
        // become true.
        waitFor("preview playing") { activity.viewModel.isPlaying.value == true }
        // The play button on the row that is playing stops it: both the view model flag and the
        // player must report that nothing plays.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnPlayVoice).performClick()
        assertFalse(activity.viewModel.isPlaying.value!!)
        assertFalse(activity.mediaPlayer!!.isPlaying)

        activity.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Done returns the first default voice with RESULT_OK under "data".
        assertEquals(first, shadowOf(activity).resultIntent.getParcelableExtra("data", VoiceItem::class.java))
        assertEquals(context.getString(R.string.home_sound_ring), first.name)
    }

    /**
     * Shared setup for both recording tests. It opens RecordingActivity with voice_id 42, starts
     * recording, then stops either with back or with a second tap on record. Either way the screen
     * must stay open and show SetAudioNameDialogFragment. It returns the activity and that
     * dialog's AlertDialog.
     */
    private fun recordAndStop(byBack: Boolean = false): Pair<RecordingActivity, AlertDialog> {
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO)
        val intent = Intent(context, RecordingActivity::class.java).putExtra("voice_id", 42L)
        val activity = Robolectric.buildActivity(RecordingActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btnRecord).performClick()
        // Recording starts asynchronously, so the test waits for isRecording before touching
        // outputFile.
        waitFor("recording started") { activity.isRecording }
        // The shadow recorder writes nothing; stand in for the microphone's data.
        activity.outputFile!!.writeBytes(ByteArray(32))
        // During recording, back stops it instead of finishing the screen, as the checks below
        // require.
        if (byBack) activity.onBackPressed() else activity.findViewById<View>(R.id.btnRecord).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isRecording)
        assertFalse(activity.isFinishing)
        // The cast fails the test if no fragment with that tag is shown.
        val dialog = activity.supportFragmentManager.findFragmentByTag("SetAudioNameDialogFragment") as DialogFragment
        return activity to dialog.dialog as AlertDialog
    }

    @Test
    fun recordingStoppedByBackIsSavedAndReturnedAsTheVoice() {
        val (activity, dialog) = recordAndStop(byBack = true)
        dialog.findViewById<EditText>(R.id.etAudioName)!!.setText("hello")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("saved") { activity.isFinishing }
        val voice = shadowOf(activity).resultIntent.getParcelableExtra("data", VoiceItem::class.java)!!
        // The saved voice takes its index from voice_id 42, and its URI points to a file that
        // exists on disk.
        assertEquals(42, voice.index)
        assertEquals("hello", voice.name)
        assertTrue(File(voice.uri!!.path!!).exists())
    }

    @Test
    fun discardedRecordingIsDeleted() {
        val (activity, dialog) = recordAndStop()
        val file = activity.outputFile!!
        // The negative button must delete the recorded file and leave the screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitFor("deleted") { !file.exists() }
        assertFalse(activity.isFinishing)
    }
}
