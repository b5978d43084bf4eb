/*
 * Holds the user's font choice as Compose state. load restores it from Prefs, and set changes it
 * and saves it. Composables that read current redraw whenever either one assigns it.
 */
package ac.made.sift.ui.theme

import ac.made.sift.data.Prefs
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object FontSettings {
    var current by mutableStateOf(AppFont.EDITORIAL)
        private set

    fun load(context: Context) {
        // A stored name that matches no AppFont constant, or a read that throws, falls back to
        // EDITORIAL.
        current = runCatching { AppFont.valueOf(Prefs.fontChoice(context)) }.getOrDefault(AppFont.EDITORIAL)
    }

    fun set(context: Context, font: AppFont) {
        current = font
        Prefs.setFontChoice(context, font.name)
    }
}
