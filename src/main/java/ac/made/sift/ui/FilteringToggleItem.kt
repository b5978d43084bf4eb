/*
 * Draws the master filtering switch as a lazy list item and sends each change to both the shared
 * state and Prefs.
 */
package ac.made.sift.ui

import ac.made.sift.data.Prefs
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FilteringToggleItem(
    private val context: Context,
    private val filtering: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        MasterToggle(filtering.value) {
            // The state is set first, so the switch redraws from the new value.
            filtering.value = it
            Prefs.setFiltering(context, it)
        }
    }
}
