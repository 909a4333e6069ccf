/*
 * Tests MainActivity under Robolectric: page moves and back handling, the rating dialog driven by
 * an open counter, the tips menu item, a do-not-disturb prompt after a ringing call, the save
 * hand-off and a Korean-locale exit popup. State that outlives a test is in two MMKV stores, read
 * through adPrefs and corePrefs, and in SplashActivity.SplashConfig.popupImageUrl, which
 * clearPopup resets after every test. Each test opens the screen with launch, which idles the
 * looper so that posted work settles before any assertion runs.
 */
package com.beldafen.fakecall.prankfriend.ui.activity

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.viewpager2.widget.ViewPager2
import com.beldafen.fakecall.prankfriend.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.ui.activity.ChooseTimeActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import model.CallInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * These are getters, so every use looks up the store by its id at that moment instead of
     * holding one instance.
     */
    private val adPrefs get() = MMKV.mmkvWithID("ad-manager-shared-pref", MMKV.MULTI_PROCESS_MODE)
    private val corePrefs get() = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)

    /**
     * popupImageUrl sits on a shared holder and would carry into later tests in the same process
     * without this reset.
     */
    @After
    fun clearPopup() {
        SplashActivity.SplashConfig.popupImageUrl = ""
    }

    /**
     * Moves the paused main looper's clock 50 ms ahead and runs every task due within that time,
     * including short postDelayed work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * also returns the controller itself, so tests can still drive pause and resume on it later.
     */
    private fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    @Test
    fun bottomNavigationMovesPagesAndBackReturnsHome() {
        val activity = launch().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Setting selectedItemId fires the same selection path as a tap. The checks expect home,
        // scheduled and settings to map to pages 0, 1 and 2.
        nav.selectedItemId = R.id.navigation_scheduled
        idle()
        assertEquals(1, pager.currentItem)
        nav.selectedItemId = R.id.navigation_settings
        idle()
        assertEquals(2, pager.currentItem)

        // From a page other than home, back returns to page 0 and reselects home without
        // finishing. Only a second back, from home, finishes.
        activity.onBackPressed()
        idle()
        assertEquals(0, pager.currentItem)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratingDialogShowsOnEveryNthOpenUntilRated() {
        // Trace: open_times is stored as n-2. The first launch counts it to n-1 and shows no
        // dialog. The second reaches n, which the assert below confirms, and the dialog shows.
        val n = FirebaseRemoteConfig.getInstance().getLong("rating_dialog_after_open_times")
        adPrefs.edit { putLong("open_times", n - 2) }
        launch()
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        launch()
        assertEquals(n, adPrefs.getLong("open_times", 0))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(adPrefs.getBoolean("rated", false))

        // 2n-1 makes the next launch reach 2n, a count at which the dialog would be due again.
        // assertSame shows that no newer dialog appeared once rated was true.
        adPrefs.edit { putLong("open_times", 2 * n - 1) }
        launch()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun settingsRateUsForcesTheDialogAfterRating() {
        // With rated already true no automatic dialog shows, so the dialog checked below can only
        // come from the Rate us button.
        adPrefs.edit { putBoolean("rated", true) }
        val activity = launch().get()
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_settings
        idle()
        activity.findViewById<View>(R.id.btnRateUs).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tipsItemShowsOnlyWithGuideLinkAndOpensIt() {
        val activity = launch().get()
        // A lambda, so every call looks the item up again in the current toolbar menu instead of
        // holding an old reference.
        val tips = { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_view_tips) }
        assertFalse(tips().isVisible)

        // idle lets the guideLink observers run and update the menu before visibility is checked.
        activity.viewModel.guideLink.value = "https://example.com/tips"
        idle()
        assertTrue(tips().isVisible)
        shadowOf(activity).clickMenuItem(R.id.action_view_tips)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/tips", opened.dataString)
    }

    /**
     * Runs an incoming-call screen through its whole lifecycle with a CallInfo under
     * "fake_call_info". The DND test depends on what this ringing leaves behind for MainActivity
     * to read on resume.
     */
    private fun ringCall() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OneUI3IncomingCallActivity::class.java)
            .putExtra("fake_call_info", CallInfo(name = "Mom"))
        Robolectric.buildActivity(OneUI3IncomingCallActivity::class.java, intent).setup().pause().stop().destroy()
    }

    @Test
    fun callRingingUnderDndMakesMainScreenPromptOnceAndBannerHidesOnNoFill() {
        // This first ring happens under the default interruption filter, so the launch must show
        // no dialog.
        ringCall()
        val controller = launch()
        assertEquals(null, ShadowDialog.getLatestDialog())

        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Access is granted only long enough to switch the filter to priority. The app then sees
        // priority mode without policy access, which is the case the test expects to prompt.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
        shadowOf(notifications).setNotificationPolicyAccessGranted(false)
        ringCall()
        // pause then resume makes onResume run again, and that is where the prompt appears.
        controller.pause().resume()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Showing the prompt clears should_ask_user_about_dnd_mode. That is why the next pause and
        // resume leaves the same dialog as the latest: the prompt appears only once.
        assertFalse(corePrefs.getBoolean("should_ask_user_about_dnd_mode", true))
        controller.pause().resume()
        assertSame(dialog, ShadowDialog.getLatestDialog())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(controller.get()).nextStartedActivity.action)

        // The test expects the banner container to end up GONE when no ad fills it.
        assertEquals(View.GONE, controller.get().findViewById<FrameLayout>(R.id.bannerAdContainer).visibility)
    }

    @Test
    fun saveRequestOpensChooseTimeWithTheCall() {
        val activity = launch().get()
        // The CallInfo must reach ChooseTimeActivity under "fake_call_info" with its number
        // unchanged.
        activity.launchRequest(CallInfo(name = "Mom", number = "123"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChooseTimeActivity::class.java.name, started.component?.className)
        assertEquals("123", started.getParcelableExtra<CallInfo>("fake_call_info")?.number)
    }

    /**
     * Writes a 4 by 4 bitmap as a valid PNG file for the popup loader to read.
     */
    private fun writePng(file: File) = file.outputStream().use {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun koreanBackShowsExitPopupWhoseButtonCloses() {
        val png = File.createTempFile("popup", ".png").apply { writePng(this) }
        // Set before launch, because the activity reads the URL while starting. The server test
        // below sees that bitmap is still null right after launch.
        SplashActivity.SplashConfig.popupImageUrl = png.toURI().toString()
        val activity = launch().get()
        val full = activity.findViewById<View>(R.id.full)
        // The image arrives off the main thread, so the test polls until activity.bitmap is set.
        waitFor("popup image") { activity.bitmap != null }

        // In the ko-rKR locale, the first back shows the exit popup instead of finishing. A second
        // back still leaves the activity alive, and only popup_confirm finishes it.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, full.visibility)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.findViewById<View>(R.id.popup_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Allows up to 300 rounds of idle plus a 10 ms sleep: about 3 s of wall time and 15 s of
     * looper time (300 × 50 ms) before failing.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun koreanPopupImageLoadsAfterStartAndTapWithoutLinkCloses() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // The latch holds the HTTP reply back, so the test can first confirm that no bitmap exists
        // right after launch.
        val served = CountDownLatch(1)
        // Port 0 lets the system pick a free port. The backlog of 1 and the loopback address keep
        // the server to this one local client.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // Accepts one connection, waits up to 5 s for the latch and writes a minimal HTTP/1.0
        // reply. Closing the socket through use marks the end of the body.
        thread {
            server.accept().use {
                served.await(5, TimeUnit.SECONDS)
                it.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: ${png.size}\r\n\r\n".toByteArray() + png)
            }
        }
        SplashActivity.SplashConfig.popupImageUrl = "http://${server.inetAddress.hostAddress}:${server.localPort}/popup.png"
        val activity = launch().get()
        assertEquals(null, activity.bitmap)
        // Releasing the latch lets the server thread send the image.
        served.countDown()
        waitFor("popup image") { activity.bitmap != null }
        server.close()

        activity.onBackPressed()
        val image = activity.findViewById<ImageView>(R.id.popup_image)
        assertEquals(View.VISIBLE, image.visibility)
        assertNotSame(null, image.drawable)
        // With activity checks on, starting an intent that resolves to no activity throws. A tap
        // that tried to open an unresolvable link would therefore fail the test instead of
        // passing.
        shadowOf(activity.application).checkActivities(true)
        image.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun koreanBackLoadsPopupImageNotReadyAtStart() {
        // Deleting the unique temp file and calling mkdirs turns its name into an empty folder.
        // late.png does not exist yet, so the load at start-up finds nothing.
        val png = File(File.createTempFile("popup", ".dir").apply { delete(); mkdirs() }, "late.png")
        SplashActivity.SplashConfig.popupImageUrl = png.toURI().toString()
        val activity = launch().get()
        assertEquals(null, activity.bitmap)
        // The file appears only after launch, so the back press must load the image again.
        writePng(png)

        activity.onBackPressed()
        val full = activity.findViewById<View>(R.id.full)
        // The popup becomes visible only after that new load completes, hence a wait instead of an
        // immediate check.
        waitFor("exit popup") { full.visibility == View.VISIBLE }
        assertNotSame(null, activity.bitmap)
        activity.findViewById<View>(R.id.popup_cancel).performClick()
        assertTrue(activity.isFinishing)
    }
}
