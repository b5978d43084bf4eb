/*
 * Turns a list index into a key by applying key to items[index].
 */
package ac.made.sift.ui

internal class AppsScreenItemKey(
    private val key: Function1<AppInfo, Any>,
    private val items: List<AppInfo>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
