package ac.made.sift.ui

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeLambda(
    private val contentType: (AppInfo) -> Any?,
    private val items: List<AppInfo>,
) : (Int) -> Any? {
    /**
     * Index must be within items; a null type puts items in one shared group.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
