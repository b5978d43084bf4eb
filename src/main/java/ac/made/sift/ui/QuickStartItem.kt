/*
 * Draws the quick-start card as a lazy list item. A tap sets up managed apps through the view
 * model and turns on filtering.
 */
package ac.made.sift.ui

import ac.made.sift.data.Prefs
import ac.made.sift.ui.inbox.InboxViewModel
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class QuickStartItem(
    private val vm: InboxViewModel,
    private val context: Context,
    private val filtering: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        QuickStartCard {
            vm.quickStartManage()
            // Filtering is set in the shared state and in Prefs, and only after quickStartManage
            // returns.
            filtering.value = true
            Prefs.setFiltering(context, true)
        }
    }
}
