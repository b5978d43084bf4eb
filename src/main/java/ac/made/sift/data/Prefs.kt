/*
 * Reads and writes three settings in one private SharedPreferences file: two flags that default to
 * false, and a font name string.
 */
package ac.made.sift.data

import android.content.Context
import android.content.SharedPreferences

/** Tiny SharedPreferences wrapper for lightweight, non-relational settings. */
object Prefs {
    private const val FILE = "pingless_prefs"
    private const val KEY_FILTERING = "filtering_enabled"
    private const val KEY_ADVANCED = "advanced_mode"
    private const val KEY_FONT = "font_choice"

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Each call looks the file up again through the given Context, and nothing is cached in this
     * object.
     */
    fun filteringEnabled(c: Context): Boolean = prefs(c).getBoolean(KEY_FILTERING, false)
    fun setFiltering(c: Context, enabled: Boolean) {
        // apply() updates the in-memory value at once and writes to disk asynchronously, so a read
        // right after this call already sees the new value.
        prefs(c).edit().putBoolean(KEY_FILTERING, enabled).apply()
    }

    fun advancedMode(c: Context): Boolean = prefs(c).getBoolean(KEY_ADVANCED, false)
    fun setAdvancedMode(c: Context, enabled: Boolean) {
        prefs(c).edit().putBoolean(KEY_ADVANCED, enabled).apply()
    }

    /** Font choice name, defaulting to EDITORIAL. */
    fun fontChoice(c: Context): String = prefs(c).getString(KEY_FONT, "EDITORIAL") ?: "EDITORIAL"
    fun setFontChoice(c: Context, name: String) {
        prefs(c).edit().putString(KEY_FONT, name).apply()
    }
}
