package ac.made.sift.data

import androidx.room.Entity

/**
 * Interaction tally for one `(packageName, category)` pair: how many
 * notifications were delivered, opened and dismissed.
 */
@Entity(
    tableName = "app_category_stats",
    primaryKeys = ["packageName", "category"],
)
/**
 * Counts start at zero, and one row per package and category pair is enforced by the composite
 * key.
 */
data class AppCategoryStat(
    val packageName: String,
    val category: String,
    val delivered: Int = 0,
    val opened: Int = 0,
    val dismissed: Int = 0,
)
