/*
 * Lets the user rename a call-screen theme and write the result to the database. start puts the
 * theme in the "device_theme" extra, and onCreate reads it back, fills the title field and wires
 * the buttons. save either changes the theme's own row or inserts a new custom copy of a built-in
 * theme. One UI 3 themes also get a button that opens OneUi3LayoutChangeActivity on the stored
 * layout. The database write runs on the IO dispatcher, and the activity finishes only once the
 * write returns.
 */
package com.tools.fakecall.core.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.beldafen.fakecall.prankfriend.R
import com.tencent.mmkv.MMKV
import com.tools.fakecall.core.database.FakeCallDatabase
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUI3IncomingCallActivity
import com.tools.fakecall.core.ui.activity.incoming_call.samsung.OneUi3IncomingCallNoDefaultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import model.DeviceTheme

/** Saves a user theme based on the given one; a custom theme is edited in place. */
class ThemeEditorActivity : AppCompatActivity() {

    companion object {
        /**
         * source only goes into the log line; it is not put in the intent.
         */
        fun start(context: Context, deviceTheme: DeviceTheme, source: String) {
            Logger.log("ThemeEditorActivity from $source")
            context.startActivity(Intent(context, ThemeEditorActivity::class.java).putExtra("device_theme", deviceTheme))
        }
    }

    private lateinit var deviceTheme: DeviceTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_editor)
        // With no theme extra there is nothing to edit, so the activity closes at once; the return
        // stops onCreate before any view touches the uninitialised deviceTheme.
        deviceTheme = intent.getParcelableExtra("device_theme") ?: run { finish(); return }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val title = findViewById<EditText>(R.id.etThemeTitle)
        // This runs only on first creation; after a recreation the EditText restores what the user
        // typed, and setting the name here would overwrite it.
        if (savedInstanceState == null) title.setText(deviceTheme.name)

        // The check compares Class objects exactly, so only these two activity classes show the
        // layout button; a subclass of either would not.
        val oneUi3 = deviceTheme.activityClass == OneUI3IncomingCallActivity::class.java ||
            deviceTheme.activityClass == OneUi3IncomingCallNoDefaultActivity::class.java
        findViewById<View>(R.id.btnChangeLayout).apply {
            visibility = if (oneUi3) View.VISIBLE else View.GONE
            setOnClickListener {
                // The stored layout is read at click time from the shared multi-process store,
                // with 0 when nothing is saved, so the picker opens on the current choice.
                val layout = MMKV.mmkvWithID("fake-call-core", MMKV.MULTI_PROCESS_MODE)!!.getInt("oneui3_layout", 0)
                startActivity(Intent(this@ThemeEditorActivity, OneUi3LayoutChangeActivity::class.java).putExtra("preselect", layout))
            }
        }
        findViewById<View>(R.id.btnSaveTheme).setOnClickListener {
            // A blank or whitespace-only title falls back to the theme's current name, so the
            // saved name is never empty.
            val name = title.text.toString().trim().ifEmpty { deviceTheme.name }
            save(name)
        }
    }

    private fun save(name: String) {
        val base = deviceTheme
        // A custom theme keeps its id and creation time, and only its name changes.
        val theme = if (base.isCustom) {
            base.copy(name = name)
        } else {
            // A built-in theme is never overwritten: its copy gets an id of "custom_" plus the
            // current millisecond clock and is marked custom and non-default, so saving that copy
            // again takes the update branch.
            base.copy(id = "custom_${System.currentTimeMillis()}", name = name, isDefault = false, isCustom = true, createdAt = System.currentTimeMillis())
        }
        // The coroutine is tied to the activity's lifecycle; finish runs back on the main thread
        // only after the insert or update has returned.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val dao = FakeCallDatabase.getDatabase(this@ThemeEditorActivity).deviceThemeDao()
                if (base.isCustom) dao.update(theme) else dao.insert(theme)
            }
            finish()
        }
    }
}
