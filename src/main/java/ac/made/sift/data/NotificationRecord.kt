package ac.made.sift.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A persisted record of a captured notification. */
@Entity(tableName = "notification_records")
data class NotificationRecord(
    @PrimaryKey val key: String,
    val packageName: String,
    val appLabel: String,
    val title: String,
    val text: String,
    val channelId: String?,
    val postTime: Long,
    val category: String,
    val importance: Int,
    val reason: String,
    val seen: Boolean,
)
