/*
 * Drives the theme picker, the theme editor and the OneUI 3 layout screen under Robolectric.
 * openSelector starts the picker with a Contract intent that carries the current theme.
 * shownFragment waits until the fragment for the current tab has its list adapter. themeRow lays
 * out the RecyclerView and finds a row by the name it shows. waitFor repeatedly drains the main
 * looper until a condition holds or its attempts run out. The tests then tap rows, buttons and
 * menu items, and check the started intents, the activity result, the database and the saved
 * layout choice.
 */
package com.tools.fakecall.core.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.beldafen.fakecall.prankfriend.R
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.database.FakeCallDatabase
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import com.tools.fakecall.core.ui.fragment.DeviceThemesFragment
import common.DeviceThemes
import kotlin.concurrent.thread
import model.DeviceTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import popupmenu.ThemeMenuItemListener

@RunWith(RobolectricTestRunner::class)
class DeviceThemeSelectorTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Drains the main looper and checks the condition up to 300 times, sleeping 10 ms after each
     * miss, so it fails after roughly three seconds plus the time the looper work takes.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private fun openSelector(current: DeviceTheme): DeviceThemeSelectorActivity {
        // The bundle passes the current theme under the same key the picker reads, so the picker
        // opens on that theme's tab.
        val intent = DeviceThemeSelectorActivity.Contract().createIntent(app, bundleOf("LAST_SELECTED_DEVICE_THEME" to current))
        return Robolectric.buildActivity(DeviceThemeSelectorActivity::class.java, intent).setup().get()
    }

    private fun shownFragment(activity: DeviceThemeSelectorActivity): DeviceThemesFragment {
        // The tab shown is found from the pager's current page index in the adapter's category
        // list.
        val category = activity.fragmentAdapter.categories[activity.findViewById<ViewPager2>(R.id.viewPager).currentItem]
        lateinit var fragment: DeviceThemesFragment
        // Fragments for other tabs, and a fragment whose list has no adapter yet, are skipped
        // until the right one is ready.
        waitFor("tab $category") {
            activity.supportFragmentManager.fragments.filterIsInstance<DeviceThemesFragment>()
                .firstOrNull { it.themesViewModel.manufacturer == category && it.view?.findViewById<RecyclerView>(R.id.recycler_view)?.adapter != null }
                ?.also { fragment = it } != null
        }
        return fragment
    }

    private fun themeRow(fragment: DeviceThemesFragment, name: String): View? {
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // With no real window the RecyclerView creates no rows. Measuring with a spec of 0
        // (unspecified) and laying out a 10000 px tall area makes it bind enough rows to search.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 10000)
        // Only child views that are laid out are searched, so a row outside the 10000 px area
        // would not be found.
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tvThemeName)?.text == name }
    }

    @Test
    fun opensOnCurrentTab_tapAndDoneReturnsTheme_previewOpensItsScreen() {
        // The permission is granted first, in case the picker reads images while it opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val current = DeviceThemes.getThemes().first { it.category == DeviceThemes.XIAOMI }
        val activity = openSelector(current)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        // The pager has to open on the tab of the theme passed in, here the Xiaomi tab.
        assertEquals(activity.fragmentAdapter.categories.indexOf(DeviceThemes.XIAOMI), pager.currentItem)

        val fragment = shownFragment(activity)
        // The last Xiaomi theme is picked so that the tapped row differs from the current one,
        // which is the first.
        val other = DeviceThemes.getThemes().last { it.category == DeviceThemes.XIAOMI }
        waitFor("row ${other.name}") { themeRow(fragment, other.name) != null }
        // The tap selects the theme. The row is looked up again because clicks can rebind the
        // list.
        themeRow(fragment, other.name)!!.performClick()

        themeRow(fragment, other.name)!!.findViewById<View>(R.id.btnThemePreview).performClick()
        // The preview has to start the chosen theme's own call screen with the preview flag set.
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(other.activityClass.name, preview.component?.className)
        assertTrue(preview.getBooleanExtra("is_preview_mode", false))

        activity.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent is decoded with the same Contract, so its encoding does not matter to
        // the test.
        assertEquals(other, DeviceThemeSelectorActivity.Contract().parseResult(Activity.RESULT_OK, shadowOf(activity).resultIntent))
    }

    @Test
    fun createdCustomThemeListsInItsTab_andDeleteRemovesIt() {
        val base = DeviceThemes.getDefault()
        val activity = openSelector(base)
        val fragment = shownFragment(activity)
        // The create button is expected to start the editor, and the editor is then built from
        // that exact intent.
        fragment.requireView().findViewById<View>(R.id.btnCreateCustomTheme).performClick()
        val editorIntent = shadowOf(activity).nextStartedActivity
        assertEquals(ThemeEditorActivity::class.java.name, editorIntent.component?.className)

        val editor = Robolectric.buildActivity(ThemeEditorActivity::class.java, editorIntent).setup().get()
        editor.findViewById<EditText>(R.id.etThemeTitle).setText("My screen")
        editor.findViewById<View>(R.id.btnSaveTheme).performClick()
        // Saving may finish the editor asynchronously, so the test waits for it.
        waitFor("editor saved") { editor.isFinishing }

        waitFor("custom theme listed") { themeRow(fragment, "My screen") != null }
        lateinit var saved: DeviceTheme
        // The database is read on a separate thread, and single fails unless exactly one theme was
        // saved.
        thread { saved = FakeCallDatabase.getDatabase(app).deviceThemeDao().getAll().single() }.join()
        assertTrue(saved.isCustom)
        // A new custom theme is expected in the category of the theme the picker was opened with.
        assertEquals(base.category, saved.category)

        // The menu listener is called directly with a fake delete item instead of opening the
        // popup.
        ThemeMenuItemListener(fragment, saved).onMenuItemClick(RoboMenuItem(R.id.action_delete_theme))
        waitFor("custom theme gone") { themeRow(fragment, "My screen") == null }
    }

    @Test
    fun oneUi3LayoutChoiceIsSavedFromTheEditor() {
        // The editor is opened on the first built-in theme whose screen is the OneUI 3 one.
        val oneUi3 = DeviceThemes.getThemes().first { it.activityClass == OneUI3IncomingCallActivity::class.java }
        val editorIntent = Intent(app, ThemeEditorActivity::class.java).putExtra("device_theme", oneUi3)
        val editor = Robolectric.buildActivity(ThemeEditorActivity::class.java, editorIntent).setup().get()
        editor.findViewById<View>(R.id.btnChangeLayout).performClick()
        val layoutIntent = shadowOf(editor).nextStartedActivity
        // With nothing saved yet, the layout screen is asked to preselect layout 0.
        assertEquals(0, layoutIntent.getIntExtra("preselect", -1))

        val screen = Robolectric.buildActivity(OneUi3LayoutChangeActivity::class.java, layoutIntent).setup().get()
        screen.findViewById<View>(R.id.layoutHorizontal).performClick()
        screen.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(screen.isFinishing)
        // Choosing the horizontal layout and saving stores 1 under "oneui3_layout" in the shared
        // MMKV store.
        assertEquals(1, MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE).getInt("oneui3_layout", 0))

        editor.findViewById<View>(R.id.btnChangeLayout).performClick()
        // Opening the layout screen again preselects the value just saved.
        assertEquals(1, shadowOf(editor).nextStartedActivity.getIntExtra("preselect", -1))
    }
}
