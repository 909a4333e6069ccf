/*
 * Robolectric tests that open incoming-call screens with one fixed CallInfo and check the caller
 * text, answering, ending, ringing, vibration, the unanswered timeout and the OneUI 3 button
 * layout. setUp registers the default ringtone's data source with ShadowMediaPlayer and records
 * every MediaPlayer created into players; tearDown clears that listener. Each test writes its
 * settings to the same multi-process MMKV store before starting a screen.
 */
package ca

import android.content.Intent
import android.media.MediaPlayer
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.beldafen.fakecall.prankfriend.R
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import common.DeviceThemes
import model.CallInfo
import model.DeviceTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IncomingCallScreensTest {

    private val players = mutableListOf<MediaPlayer>()
    private val settings get() = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)
    private val call = CallInfo(name = "Alice", number = "555 0101", numberPrefix = "Mobile")

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        // ShadowMediaPlayer accepts a data source only if media info was added for it, so this
        // makes the default ringtone URI playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_RINGTONE_URI), ShadowMediaPlayer.MediaInfo())
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    @After
    fun tearDown() = ShadowMediaPlayer.setCreateListener(null)

    /** Starts a screen as FakeCallJob does. */
    private fun start(theme: DeviceTheme): BaseIncomingCallActivity {
        // The theme's own activity class is launched with the call and the theme as Parcelable
        // extras, and setup() drives it through create, start and resume.
        val intent = Intent(RuntimeEnvironment.getApplication(), theme.activityClass)
            .putExtra("fake_call_info", call)
            .putExtra("device_theme_key", theme)
        return Robolectric.buildActivity(theme.activityClass, intent).setup().get() as BaseIncomingCallActivity
    }

    /**
     * Advances the paused main looper's clock by the given time, running any delayed tasks that
     * fall due within it.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun BaseIncomingCallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun eachFragmentScreenShowsCallerAnswersEndsAndCloses() {
        // Every built-in theme outside the HUAWEI category; the count check fails if one is added
        // or removed, so the loop cannot quietly skip a screen.
        val themes = DeviceThemes.getThemes().filter { it.category != DeviceThemes.HUAWEI }
        assertEquals(12, themes.size)
        for (theme in themes) {
            val screen = start(theme)
            // Each assertion uses the theme id as its message, so a failure names the screen that
            // broke.
            assertEquals(theme.id, "Alice", screen.text(R.id.tvCallerName))
            assertEquals(theme.id, "Mobile 555 0101", screen.text(R.id.tvCallerNumber))

            screen.findViewById<View>(R.id.btnAnswer).performClick()
            assertTrue(theme.id, screen.isCallAnswered)
            assertEquals(theme.id, View.VISIBLE, screen.findViewById<View>(R.id.chronometerDuration).visibility)
            assertEquals(theme.id, View.GONE, screen.findViewById<View>(R.id.layoutCallButtons).visibility)

            screen.findViewById<View>(R.id.btnEndCall).performClick()
            // After end call, the screen shows the ended status but stays open until
            // delayDurationMillis of looper time has passed.
            assertEquals(theme.id, screen.getString(R.string.call_ended), screen.text(R.id.tvCallStatus))
            assertFalse(theme.id, screen.isFinishing)
            idle(screen.delayDurationMillis)
            assertTrue(theme.id, screen.isFinishing)
        }
    }

    @Test
    fun ringsAndVibratesUntilAnswered() {
        // Vibration is off by default, so it is switched on here, while the ringtone is on by
        // default.
        settings.encode("vibrator_enabled", true)
        val screen = start(DeviceThemes.getDefault())
        val vibrator = shadowOf(screen.getSystemService(Vibrator::class.java))
        // Exactly one player is created and playing; answering must stop the vibrator and release
        // that player, which leaves it in the END state.
        assertEquals(1, players.size)
        assertTrue(players[0].isPlaying)
        assertTrue(vibrator.isVibrating)

        screen.findViewById<View>(R.id.btnAnswer).performClick()
        assertFalse(vibrator.isVibrating)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players[0]).state)
    }

    @Test
    fun ringingSwitchedOffStaysSilentAndStill() {
        settings.encode("ringtone_enabled", false)
        settings.encode("vibrator_enabled", false)
        val screen = start(DeviceThemes.getDefault())
        // With ringing off, no player is created at all.
        assertTrue(players.isEmpty())
        assertFalse(shadowOf(screen.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun unansweredCallEndsAfterRingTimeAndGoesHome() {
        settings.encode("ringtone_enabled", false) // the shadow player's looping never lets the clock move
        settings.encode("go_back_home_enabled", true)
        val screen = start(DeviceThemes.getDefault())
        // The call ends between 29 and 30 seconds after the start: it is still ringing at 29,000
        // ms and ended one second later.
        idle(29_000)
        assertFalse(screen.isCallEnded)
        idle(1_000)
        assertTrue(screen.isCallEnded)
        assertEquals(screen.getString(R.string.call_ended), screen.text(R.id.tvCallStatus))

        idle(screen.delayDurationMillis)
        assertTrue(screen.isFinishing)
        // With go_back_home_enabled set, finishing also starts the home screen through an
        // ACTION_MAIN intent with CATEGORY_HOME.
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun oneUi3ScreenHonoursLayoutChoice() {
        val theme = DeviceThemes.getThemes().first { it.activityClass == OneUI3IncomingCallActivity::class.java }
        // Each call starts a fresh screen, so the second one reads the layout choice written just
        // before it.
        fun orientation() = start(theme).findViewById<LinearLayout>(R.id.layoutCallButtons).orientation
        assertEquals(LinearLayout.VERTICAL, orientation())
        settings.encode("oneui3_layout", 1)
        assertEquals(LinearLayout.HORIZONTAL, orientation())
    }
}
