/*
 * Index-based form of a per-item content-type function, so a null content type stays null.
 */
package ac.made.sift.ui.memory

import ac.made.sift.data.AppCategoryStat

private class ItemContentTypeAt(
    private val contentType: (AppCategoryStat) -> Any?,
    private val items: List<AppCategoryStat>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
