package ac.made.sift.data

import ac.made.sift.classifier.Action
import ac.made.sift.classifier.Category
import android.app.PendingIntent
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * One row per notification Sift captured.
 */
@Entity(tableName = "notifications")
data class CapturedNotification(
    @PrimaryKey val key: String,
    val packageName: String,
    val appLabel: String,
    val title: String,
    val text: String,
    val channelId: String?,
    val postTime: Long,
    val category: Category,
    val importance: Int,
    val action: Action,
    val reason: String,
    val seen: Boolean = false,
    /**
     * The captured notification's contentIntent. Held in memory only (not
     * persisted), so it is null on rows that came back from the database.
     */
    @Ignore val contentIntent: PendingIntent? = null,
)
