/*
 * Room entity that stores one row per package name in managed_apps.
 */
package ac.made.sift.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "managed_apps")
data class ManagedApp(
    @PrimaryKey val packageName: String,
)
