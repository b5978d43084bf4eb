/*
 * Draws the advanced-mode switch as a lazy list item and sends each change to both the shared
 * state and Prefs.
 */
package ac.made.sift.ui

import ac.made.sift.data.Prefs
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class AdvancedToggleItem(
    private val context: Context,
    private val advanced: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        ModeToggle(advanced.value) {
            // The state is set first, so the switch redraws from the new value.
            advanced.value = it
            Prefs.setAdvancedMode(context, it)
        }
    }
}
