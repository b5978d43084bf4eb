/*
 * Draws the row for one index. It reads the item from the held list and passes it to MemoryRow
 * with the label that appLabel finds for the item's packageName using the held Context.
 */
package ac.made.sift.ui.memory

import ac.made.sift.data.AppCategoryStat
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ItemContent(
    private val items: List<AppCategoryStat>,
    private val context: Context,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        MemoryRow(item, appLabel(context, item.packageName))
    }
}
