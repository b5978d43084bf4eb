/*
 * Adapts a Boolean callback that marks one app's package as managed or not in the view model.
 */
package ac.made.sift.ui

import ac.made.sift.ui.inbox.InboxViewModel

class AppManagedSetter(
    private val vm: InboxViewModel,
    private val app: AppInfo,
) : (Boolean) -> Unit {
    override fun invoke(managed: Boolean) {
        vm.setManaged(app.packageName, managed)
    }
}
