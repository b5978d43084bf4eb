package ac.made.sift.data

import androidx.room.Entity

/**
 * A decision about a single notification *channel*: its category, its
 * importance and whether it is ignored.
 */
@Entity(
    tableName = "category_overrides",
    primaryKeys = ["packageName", "channelId"],
)
/**
 * The composite key means a new decision for the same channel replaces the earlier row rather than
 * adding one.
 */
data class CategoryOverride(
    val packageName: String,
    val channelId: String,
    val category: String,
    val importance: Int,
    val ignored: Boolean = false,
    val updatedAt: Long,
)
