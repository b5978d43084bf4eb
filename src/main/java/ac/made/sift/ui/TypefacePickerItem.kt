/*
 * Draws the typeface picker with the current font setting and passes each pick, with the context,
 * to FontSettings.set.
 */
package ac.made.sift.ui

import ac.made.sift.ui.theme.FontSettings
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TypefacePickerItem(private val context: Context) {
    @Composable
    fun LazyItemScope.Content() {
        TypefacePicker(FontSettings.current) { FontSettings.set(context, it) }
    }
}
