/*
 * Lists the supported languages, each named in its own language, with the one in use checked. A
 * tap applies the chosen language to the whole app through AppCompat's per-app locales and closes
 * the screen. When opened with EXTRA_NEW_SCREEN set, it opens MainActivity before closing.
 */
package com.beldafen.fakecall.prankfriend.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.beldafen.fakecall.prankfriend.R
import java.util.Locale

class LanguageActivity : AppCompatActivity() {

    companion object {
        // true when the screen opens before the main screen, which then follows the choice.
        const val EXTRA_NEW_SCREEN = "extra_new_screen"
        /**
         * This is the row order of the list, and a row's position indexes this list.
         */
        val LANGUAGE_TAGS = listOf("en", "es", "fr", "de", "it", "pt", "ru", "ko", "ja", "vi")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        val names = LANGUAGE_TAGS.map { tag ->
            Locale.forLanguageTag(tag).let { it.getDisplayName(it) }
        }
        // The app's first chosen locale, or else the system default, decides which row starts
        // checked.
        val current = AppCompatDelegate.getApplicationLocales()[0]?.language ?: Locale.getDefault().language
        findViewById<ListView>(R.id.languageList).apply {
            choiceMode = ListView.CHOICE_MODE_SINGLE
            // simple_list_item_single_choice draws the radio button that the single choice mode
            // checks.
            adapter = ArrayAdapter(this@LanguageActivity, android.R.layout.simple_list_item_single_choice, names)
            setItemChecked(LANGUAGE_TAGS.indexOf(current), true)
            setOnItemClickListener { _, _, position, _ ->
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(LANGUAGE_TAGS[position]))
                if (intent.getBooleanExtra(EXTRA_NEW_SCREEN, false)) {
                    startActivity(Intent(this@LanguageActivity, MainActivity::class.java))
                }
                finish()
            }
        }
    }
}
