package ac.made.sift.ui

/** Default content type for list items: none. */
object NullKeyLambda : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
