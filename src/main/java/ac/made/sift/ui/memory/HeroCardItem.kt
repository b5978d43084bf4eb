/*
 * Holds the four hero-card counts as a lazy-list item body and passes them unchanged to HeroCard
 * when the item is composed.
 */
package ac.made.sift.ui.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class HeroCardItem(
    private val pct: Int,
    private val totalDelivered: Int,
    private val quiet: Int,
    private val apps: Int,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = HeroCard(pct, totalDelivered, quiet, apps)
}
