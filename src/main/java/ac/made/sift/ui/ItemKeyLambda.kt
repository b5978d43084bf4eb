package ac.made.sift.ui

/** Maps a list index to the key of the item at that index. */
class ItemKeyLambda(
    private val itemKey: (AppInfo) -> String,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    /**
     * Throws if the index is outside items, so the list size must match items.
     */
    override fun invoke(index: Int): Any? = itemKey(items[index])
}
