// Stand-in for Tencent MMKV (com.tencent:mmkv): each store id is one SharedPreferences file of the app.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences, SharedPreferences.Editor {

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        @Volatile
        private var appContext: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext ?: context
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(mmapID: String): MMKV = mmkvWithID(mmapID, SINGLE_PROCESS_MODE)

        /**
         * The mode is ignored and each id opens a private SharedPreferences file, unlike MMKV,
         * which honours MULTI_PROCESS_MODE.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val context = checkNotNull(appContext) { "You should Call MMKV.initialize() first." }
            return MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")
    }

    private inline fun write(block: SharedPreferences.Editor.() -> Unit): MMKV {
        prefs.edit().apply(block).apply()
        return this
    }

    fun encode(key: String, value: Boolean): Boolean { write { putBoolean(key, value) }; return true }

    fun encode(key: String, value: Int): Boolean { write { putInt(key, value) }; return true }

    fun encode(key: String, value: Long): Boolean { write { putLong(key, value) }; return true }

    fun encode(key: String, value: String?): Boolean { write { putString(key, value) }; return true }

    /**
     * Returns every entry here, unlike MMKV, which throws UnsupportedOperationException for
     * getAll.
     */
    override fun getAll(): MutableMap<String, *> = prefs.all

    override fun getString(key: String?, defValue: String?): String? = prefs.getString(key, defValue)

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        prefs.getStringSet(key, defValues)

    override fun getInt(key: String?, defValue: Int): Int = prefs.getInt(key, defValue)

    override fun getLong(key: String?, defValue: Long): Long = prefs.getLong(key, defValue)

    override fun getFloat(key: String?, defValue: Float): Float = prefs.getFloat(key, defValue)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    override fun contains(key: String?): Boolean = prefs.contains(key)

    override fun edit(): SharedPreferences.Editor = this

    /**
     * Forwards to SharedPreferences here, unlike MMKV, which throws UnsupportedOperationException
     * for change listeners.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    override fun putString(key: String?, value: String?): SharedPreferences.Editor = write { putString(key, value) }

    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor =
        write { putStringSet(key, values) }

    override fun putInt(key: String?, value: Int): SharedPreferences.Editor = write { putInt(key, value) }

    override fun putLong(key: String?, value: Long): SharedPreferences.Editor = write { putLong(key, value) }

    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = write { putFloat(key, value) }

    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = write { putBoolean(key, value) }

    override fun remove(key: String?): SharedPreferences.Editor = write { remove(key) }

    override fun clear(): SharedPreferences.Editor = write { clear() }

    override fun commit(): Boolean = true

    override fun apply() {}
}
