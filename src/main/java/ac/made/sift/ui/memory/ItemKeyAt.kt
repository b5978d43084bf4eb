/*
 * Turns a per-item key function into a per-index one.
 */
package ac.made.sift.ui.memory

import ac.made.sift.data.AppCategoryStat

private class ItemKeyAt(
    private val key: (AppCategoryStat) -> Any,
    private val items: List<AppCategoryStat>,
) : (Int) -> Any {
    /**
     * The index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
