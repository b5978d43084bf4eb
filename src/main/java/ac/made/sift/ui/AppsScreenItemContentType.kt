/*
 * Turns a list index into a content type by applying contentType to items[index].
 */
package ac.made.sift.ui

internal class AppsScreenItemContentType(
    private val contentType: Function1<AppInfo, Any?>,
    private val items: List<AppInfo>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
