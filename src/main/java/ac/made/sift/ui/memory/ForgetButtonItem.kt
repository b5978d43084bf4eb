/*
 * Item body for ForgetButton. forgetEverything on the held InboxViewModel runs only when the
 * button's callback fires, not during composition.
 */
package ac.made.sift.ui.memory

import ac.made.sift.ui.inbox.InboxViewModel
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ForgetButtonItem(private val vm: InboxViewModel) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) = ForgetButton { vm.forgetEverything() }
}
