/*
 * Starts the splash screen under Robolectric and checks that it starts MainActivity and finishes
 * itself. It then builds MainActivity from that same intent and checks that the pager rests on
 * page 0 with the home fragment resumed. screenshot draws the window of each stage into a PNG.
 */
package com.beldafen.fakecall.prankfriend

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.viewpager2.widget.ViewPager2
import com.beldafen.fakecall.prankfriend.ui.activity.MainActivity
import com.beldafen.fakecall.prankfriend.ui.activity.SplashActivity
import com.beldafen.fakecall.prankfriend.ui.fragment.FakeCallFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The app's start: the launcher splash hands over to the main screen; each screen shown is saved under target/screens/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun splashOpensMainScreenWithHomePage() {
        // setup() takes the activity through create, start and resume to visible, so the
        // screenshot below has a window to draw.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        screenshot(splash, "1-splash")
        // Runs the main-looper tasks that are already due before the started activity is read.
        ShadowLooper.idleMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Building from next gives MainActivity the exact intent the splash sent, extras included.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(0, main.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is FakeCallFragment && it.isResumed })
        screenshot(main, "2-main-home")
    }

    private fun screenshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // coerceAtLeast(1) guards against a decor view that has not been laid out: createBitmap
        // rejects a width or height of 0.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs does nothing if the folder
        // already exists.
        val dir = File("target/screens").apply { mkdirs() }
        // use closes the stream even if compress throws. PNG is lossless, so the quality value 100
        // has no effect.
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
