/*
 * Checks the EMUI incoming call screens under Robolectric. It runs them with the WallpaperManager
 * shadow defined here and with the Choreographer paused. start opens a screen with the same two
 * extras FakeCallJob sends, and idle moves the main looper clock forward. swipe sends a down, move
 * and up touch sequence to a drag handle. The tests check the caller text, answering, ending and
 * rejecting by tap or swipe, and that the screen closes only after its delay.
 */
package com.tools.fakecall.core.ui.activity.incoming_call.huawei

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ca.BaseIncomingCallActivity
import com.beldafen.fakecall.prankfriend.R
import common.DeviceThemes
import model.CallInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import util.hasPermission
import java.util.concurrent.TimeUnit

/**
 * Robolectric 4.18's own WallpaperManager shadow needs an SDK 36 class, so the EMUI screens get this one.
 * As on a device, reading the wallpaper without the storage permission throws.
 */
@Implements(WallpaperManager::class)
class WallpaperManagerShadow {
    /**
     * Throws a SecurityException when READ_EXTERNAL_STORAGE is not granted. Otherwise it returns a
     * plain dark grey drawable instead of a real wallpaper.
     */
    @Implementation
    fun getDrawable(): Drawable {
        if (!hasPermission(RuntimeEnvironment.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE)) throw SecurityException("no storage permission")
        return ColorDrawable(Color.DKGRAY)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperManagerShadow::class])
class HuaweiIncomingCallTest {

    // The loading dots animate forever; unpaused, every frame would move the clock on to the ring timeout.
    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    /**
     * The number line should show the prefix and the number joined by a space: "Mobile 555 0101".
     */
    private val call = CallInfo(name = "Alice", number = "555 0101", numberPrefix = "Mobile")

    /** Starts a screen as FakeCallJob does. */
    private fun <T : BaseIncomingCallActivity> start(themeKey: String): T {
        // The theme key picks the screen class. An unknown key fails here on the !!.
        val theme = DeviceThemes.findByKey(themeKey)!!
        val intent = Intent(RuntimeEnvironment.getApplication(), theme.activityClass)
            .putExtra("fake_call_info", call)
            .putExtra("device_theme_key", theme)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(theme.activityClass, intent).setup().get() as T
        // Advances the clock by 100 ms so that callbacks posted during setup run.
        idle(100)
        return screen
    }

    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * The down event is at x 0, and the move and up events are at dx. All three use y 0 and one
     * timestamp, so only the distance moved matters to the handle.
     */
    private fun swipe(handle: View, dx: Float) {
        val now = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx)) {
            val event = MotionEvent.obtain(now, now, action, x, 0f, 0)
            handle.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /**
     * The status has to read "call ended" while the screen stays open, and it has to close once
     * delayDurationMillis has passed.
     */
    private fun assertEndedAndCloses(screen: BaseIncomingCallActivity, status: CharSequence) {
        assertTrue(screen.isCallEnded)
        assertEquals(screen.getString(R.string.call_ended), status.toString())
        assertFalse(screen.isFinishing)
        idle(screen.delayDurationMillis)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emui9ShowsCallerAnswersAndEnds() {
        val screen = start<HuaweiEmui91IncomingCall>("huawei_emui_9_1")
        val binding = screen.binding
        // One second more lets the delayed caller and status updates appear.
        idle(1_000)
        assertEquals("Alice", binding.tvContactName.text.toString())
        assertEquals("Mobile 555 0101", binding.tvContactNumber.text.toString())

        binding.btnAnswer.performClick()
        assertTrue(screen.isCallAnswered)
        assertEquals(View.GONE, binding.btnAnswer.visibility)
        assertEquals(View.VISIBLE, binding.btnMute.visibility)
        assertEquals(View.VISIBLE, binding.chronometerDuration.visibility)

        binding.btnEndCall.performClick()
        assertEndedAndCloses(screen, binding.chronometerDuration.text)
    }

    @Test
    fun emui10SwipeRightAnswersAndEndCallEnds() {
        val screen = start<HuaweiEmui10IncomingCallAnimation>("huawei_emui_10")
        val binding = screen.binding
        idle(1_000)
        assertEquals("Alice", binding.tvContactName.text.toString())
        assertEquals("Mobile 555 0101", binding.tvContactNumber.text.toString())

        // Dragging the handle by the answer button's left offset carries it far enough to answer.
        swipe(binding.touchHolder, binding.btnAnswer.left.toFloat())
        assertTrue(screen.isCallAnswered)
        assertEquals(View.VISIBLE, binding.btnEndCall.visibility)
        assertEquals(View.VISIBLE, binding.chronometerDuration.visibility)

        binding.btnEndCall.performClick()
        assertEndedAndCloses(screen, binding.chronometerDuration.text)
    }

    @Test
    fun emui10LoadingDotsStopOnceDetached() {
        val dots = start<HuaweiEmui10IncomingCallAnimation>("huawei_emui_10").binding.rightDots
        val dot = dots.findViewById<View>(R.id.ivDot1)
        // Takes 30 samples, 100 ms apart, of the first dot's offset and keeps the distinct values.
        // More than one value means the dots are moving.
        fun positions() = (1..30).map { idle(100); dot.translationX }.toSet()
        assertTrue(positions().size > 1)
        (dots.parent as ViewGroup).removeView(dots)
        // After the dots are removed from their parent, the animation must stop, so every sample
        // is the same.
        assertEquals(1, positions().size)
    }

    @Test
    fun emui8SwipeLeftRejects() {
        val screen = start<HuaweiEmui8IncomingCallAnimation>("huawei_emui_8")
        val binding = screen.binding
        assertEquals("Alice", binding.tvContactName.text.toString())
        assertEquals("Mobile 555 0101", binding.tvContactNumber.text.toString())

        assertFalse(screen.isCallEnded)
        // Dragging left by the handle's own left offset should reject the call without answering
        // it.
        swipe(binding.touchHolder, -binding.touchHolder.left.toFloat())
        assertFalse(screen.isCallAnswered)
        assertEndedAndCloses(screen, binding.chronometerDuration.text)
    }

    @Test
    fun shortSwipeNeitherAnswersNorRejects() {
        val screen = start<HuaweiEmui8IncomingCallAnimation>("huawei_emui_8")
        val handle = screen.binding.touchHolder
        // reach is the distance from the handle to the answer button. Each quarter swipe stays
        // short of both the answer and reject thresholds.
        val reach = (screen.binding.btnAnswer.left - handle.left).toFloat()
        assertTrue(reach > 0f)
        swipe(handle, reach / 4)
        swipe(handle, -reach / 4)
        assertFalse(screen.isCallAnswered)
        assertFalse(screen.isCallEnded)
        // After a short swipe the handle has to spring back to its start.
        assertEquals(0f, handle.translationX)
    }
}
