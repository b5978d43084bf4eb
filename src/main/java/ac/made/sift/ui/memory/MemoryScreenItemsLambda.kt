/*
 * Captures everything memoryScreenItems needs and applies it to a LazyListScope when invoked, so
 * the list content can be passed as one function value.
 */
package ac.made.sift.ui.memory

import ac.made.sift.data.AppCategoryStat
import ac.made.sift.ui.inbox.InboxViewModel
import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope

private class MemoryScreenItemsLambda(
    private val entries: List<AppCategoryStat>,
    private val pct: Int,
    private val totalDelivered: Int,
    private val quiet: Int,
    private val apps: Int,
    private val context: Context,
    private val vm: InboxViewModel,
) : (LazyListScope) -> Unit {
    /**
     * Every call reuses the same captured values, so changed data needs a new instance.
     */
    override fun invoke(scope: LazyListScope) =
        memoryScreenItems(entries, pct, totalDelivered, quiet, apps, context, vm, scope)
}
