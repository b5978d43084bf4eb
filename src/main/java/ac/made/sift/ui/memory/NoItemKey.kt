/*
 * Shared key function that maps every item to null.
 */
package ac.made.sift.ui.memory

private object NoItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
