package ac.made.sift.ui

import ac.made.sift.ui.inbox.InboxViewModel
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Row content for one entry of the apps list; the toggle action is remembered per view model and app.
internal class AppsScreenItemContent(
    private val items: List<AppInfo>,
    private val vm: InboxViewModel,
    private val managedDelegate: State<Set<String>>,
) {
    /**
     * The scope parameter is never read; only the index selects the row, and it must lie within
     * items or the lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // Reading managedDelegate.value here subscribes this row to the set, so a change in
        // managed packages recomposes it.
        val isManaged = app.packageName in managedDelegate.value
        AppRow(
            app,
            isManaged,
            remember(vm, app) { AppManagedSetter(vm, app) }
        )
    }
}
