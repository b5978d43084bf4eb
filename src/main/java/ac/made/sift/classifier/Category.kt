package ac.made.sift.classifier

/**
 * Categories Sift sorts notifications into.
 *
 * [color] is an ARGB value (e.g. `0xFF2E7D5B`) so it can be stored and
 * converted to a Compose `Color` by the UI layer without this file depending
 * on Compose.
 */
enum class Category(
    val label: String,
    val color: Long,
    /** Default importance of this category. */
    val baseImportance: Int,
) {
    /**
     * Importances sit on the same scale Action.fromImportance reads. With no other adjustment,
     * MESSAGES, DELIVERIES and FINANCE deliver, WORK, SYSTEM and OTHER are summarized, and SOCIAL
     * and PROMOTIONS are silenced.
     */
    MESSAGES("Messages", 0xFF2E7D5B, baseImportance = 7),
    DELIVERIES("Deliveries", 0xFFB26A00, baseImportance = 7),
    FINANCE("Finance", 0xFF1B5E9B, baseImportance = 8),
    WORK("Work", 0xFF5E35B1, baseImportance = 6),
    SOCIAL("Social", 0xFFC2185B, baseImportance = 3),
    PROMOTIONS("Promotions", 0xFF8A8A8A, baseImportance = 1),
    SYSTEM("System", 0xFF455A64, baseImportance = 6),
    OTHER("Other", 0xFF6D6D6D, baseImportance = 4),
    ;

    companion object {
        /** Looks a category up by its enum name; unknown or null names give OTHER. */
        fun fromName(name: String?): Category =
            entries.firstOrNull { it.name == name } ?: OTHER
    }
}
