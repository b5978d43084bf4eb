/*
 * Lazy-list item body that draws a 14 dp spacer and then PrivacyCard.
 */
package ac.made.sift.ui.memory

import ac.made.sift.data.AppCategoryStat
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class PrivacyCardItem(private val entries: List<AppCategoryStat>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(14.dp))
        // Only the count of entries reaches PrivacyCard, not the entries themselves, so an empty
        // list passes 0.
        PrivacyCard(entries.size)
    }
}
