/*
 * Draws the "ALL APPS" section label with a count of managed packages.
 */
package ac.made.sift.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class ManagedCountLabel(private val managed: State<Set<String>>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the state here recomposes the label when the set changes. For example, three
        // packages give "(3 on)".
        val managedCount = managed.value.size
        SectionLabel("ALL APPS  ($managedCount on)")
    }
}
