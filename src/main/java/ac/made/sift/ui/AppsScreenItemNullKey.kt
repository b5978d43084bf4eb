/*
 * Ignores its argument and returns null for every item it is given.
 */
package ac.made.sift.ui

internal object AppsScreenItemNullKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
