package ac.made.sift.ui

import ac.made.sift.ui.inbox.InboxViewModel
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

// Row content for one entry of the ALL APPS list; the toggle action is remembered per view model and app.
internal class AllAppsItemContent(
    private val items: List<AppInfo>,
    private val vm: InboxViewModel,
    private val managedDelegate: State<Set<String>>,
) {
    /**
     * The scope parameter is never read; the index must lie within items, otherwise the list
     * lookup throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // Reading the state value inside composition makes this row recompose whenever the managed
        // package set changes.
        val isManaged = app.packageName in managedDelegate.value
        AppRow(
            app,
            isManaged,
            remember(vm, app) { ManagedSetter(vm, app) }
        )
    }
}
