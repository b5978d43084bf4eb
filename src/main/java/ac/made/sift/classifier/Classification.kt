package ac.made.sift.classifier

/**
 * The outcome of classifying one notification. Holds no Android types.
 */
data class Classification(
    val category: Category,
    val importance: Int,
    val action: Action,
    /** Short human-readable explanation. */
    val reason: String,
    val ignored: Boolean = false,
)
