/*
 * Checks the Room database through its DAOs: stored calls come back with the theme their key
 * points to, both built-in and user-made, and can be listed and deleted. Each test starts from
 * empty tables. Every DAO call runs through io, which blocks until the call finishes on
 * Dispatchers.IO. list reads the first page of the call list from a paging source. One test
 * watches a paging source become invalid after a write. Another sends a call and a theme through
 * Intent extras and a Parcel and expects both back unchanged.
 */
package com.tools.fakecall.core.database

import android.content.Context
import android.content.Intent
import android.os.Parcel
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.tools.fakecall.core.ui.activity.incoming_call.xiaomi.Miui10IncomingCallActivity
import common.DeviceThemes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import model.CallInfo
import model.DeviceTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FakeCallDatabaseTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The getter calls getDatabase again on every use instead of keeping a field.
     */
    private val db get() = FakeCallDatabase.getDatabase(context)

    /**
     * Runs the block on an IO thread and blocks the test thread until it returns, so the DAO calls
     * are made off the test thread.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    // A new source is invalidated when a write committed just before it loaded is reported late; Pager
    // then takes another source, and so does this unless the test hands in its own.
    private fun list(source: PagingSource<Int, CallInfo>? = null): List<CallInfo> = runBlocking {
        // A Refresh with a null key, a load size of 50 and no placeholders reads the first page,
        // so at most 50 rows are checked.
        val result = (source ?: db.fakeCallDao().pagingSource()).load(PagingSource.LoadParams.Refresh(null, 50, false))
        // Only a source this helper took itself is retried. The cast throws if the result is an
        // Error, and also if a source passed in by the caller comes back Invalid.
        if (source == null && result is PagingSource.LoadResult.Invalid) list() else (result as PagingSource.LoadResult.Page).data
    }

    @Before
    fun clear() {
        // Without this, rows left by an earlier test would change the list sizes and the order
        // asserted below.
        io { db.clearAllTables() }
    }

    @Test
    fun storedCallIsFoundListedAndDeleted() {
        val call = CallInfo(
            name = "Mom", number = "0123", numberPrefix = "Mobile", photoUri = "content://p/1",
            voiceUri = "content://v/2", themeKey = "xiaomi_miui_10", scheduledAt = 10_000L, delayMillis = 3_000L,
        )
        // insert returns the generated row id. Later lookups, and the copy in the assertion below,
        // use that id.
        val id = io { db.fakeCallDao().insert(call) }
        val other = io { db.fakeCallDao().insert(CallInfo(name = "Dad", themeKey = "unknown")) }

        val found = io { db.fakeCallDao().findById(id) }!!
        // The stored row carries the generated id, so the original is compared with that id set.
        assertEquals(call.copy(id = id), found.callInfo)
        // FakeCallJob opens the screen of this theme and measures lateness from scheduledAt + delayMillis.
        assertEquals(Miui10IncomingCallActivity::class.java, found.theme!!.activityClass)
        // "unknown" matches no theme, so the call is still found but its theme is null.
        assertNull(io { db.fakeCallDao().findById(other) }!!.theme)

        // "Dad" was inserted after "Mom" and is expected first.
        assertEquals(listOf("Dad", "Mom"), list().map { it.name })
        io { db.fakeCallDao().delete(found.callInfo) }
        assertNull(io { db.fakeCallDao().findById(id) })
        assertEquals(listOf("Dad"), list().map { it.name })
        // deleteAll empties the table, so a fresh source loads an empty page.
        io { db.fakeCallDao().deleteAll() }
        assertEquals(emptyList<CallInfo>(), list())
    }

    @Test
    fun userThemeIsListedAndUsedByItsCalls() {
        val base = DeviceThemes.findByKey("xiaomi_miui_10")!!
        // The copy keeps the base theme's category and screen but changes its id, its name and its
        // flags.
        val custom = base.copy(id = "custom_1", name = "Mine", isDefault = false, isCustom = true, startColor = 7, createdAt = 5L)
        io { db.deviceThemeDao().insert(custom) }
        assertEquals(listOf(custom), io { db.deviceThemeDao().getAll() })

        val id = io { db.fakeCallDao().insert(CallInfo(name = "A", themeKey = "custom_1")) }
        // The call's key "custom_1" has to resolve to the row in the user theme table.
        val theme = io { db.fakeCallDao().findById(id) }!!.theme!!
        assertEquals("Mine", theme.name)
        assertEquals(base.category, theme.category)
        // Both themes should map to the same theme resource, since the custom one inherits the
        // base's fields.
        assertEquals(base.toThemeRes(android.app.Activity()), theme.toThemeRes(android.app.Activity()))

        io { db.deviceThemeDao().update(custom.copy(name = "Renamed")) }
        assertEquals("Renamed", io { db.deviceThemeDao().findById("custom_1") }!!.name)
        io { db.deviceThemeDao().delete(custom) }
        assertEquals(emptyList<DeviceTheme>(), io { db.deviceThemeDao().getAll() })
    }

    @Test
    fun listSourceInvalidatesWhenACallIsStored() {
        // The source is created and loaded before the insert, so only the insert can make it
        // invalid.
        val source = db.fakeCallDao().pagingSource()
        assertEquals(0, list(source).size)
        io { db.fakeCallDao().insert(CallInfo(name = "New")) }
        val deadline = System.currentTimeMillis() + 5_000
        // Invalidation is reported on another thread, so this polls every 20 ms for up to 5
        // seconds.
        while (!source.invalid && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue("the list keeps showing old rows", source.invalid)
    }

    @Test
    fun callAndThemeSurviveTheIntentExtras() {
        // The arguments are positional and follow the constructor order, so every field gets a
        // value other than its default.
        val call = CallInfo(7, "A", "1", "Mobile", "p", "v", "android_10", 1L, 2L, "i", "m", false, true, "n", "bg")
        val theme = DeviceThemes.getThemes()[3].copy(startColor = 1, nightMode = true)
        val parcel = Parcel.obtain()
        // The Intent is written to a Parcel and read back, as happens when it is handed to another
        // component.
        Intent().putExtra("fake_call_info", call).putExtra("device_theme_key", theme).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // The extras need a class loader that can find the app's own Parcelable classes before
        // they can be read.
        intent.setExtrasClassLoader(javaClass.classLoader)
        assertEquals(call, intent.getParcelableExtra("fake_call_info", CallInfo::class.java))
        assertEquals(theme, intent.getParcelableExtra("device_theme_key", DeviceTheme::class.java))
    }
}
