/*
 * Room data access for four tables: managed package names, captured notification records, category
 * overrides keyed by package and channel, and learning counters keyed by package and category.
 * Flow queries emit again whenever their table changes, while suspend methods run once per call.
 * The three record helpers all go through bump, which reads a counter row and writes it back with
 * the increments added. Records are read by a time cutoff and trimmed by the same kind of cutoff.
 */
package ac.made.sift.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * This is an abstract class, so Room generates the bodies of the annotated queries while the open
 * helpers below keep their own code.
 */
@Dao
abstract class SiftDao {

    // --- managed apps ---

    @Query("SELECT packageName FROM managed_apps ORDER BY packageName")
    abstract fun observeManaged(): Flow<List<String>>

    /**
     * EXISTS yields 0 or 1, and Room maps that value to the Boolean result.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM managed_apps WHERE packageName = :pkg)")
    abstract suspend fun isManaged(pkg: String): Boolean

    /**
     * With REPLACE, adding a package that is already managed overwrites its row instead of
     * failing, so repeated adds leave a single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun addManaged(app: ManagedApp)

    @Query("DELETE FROM managed_apps WHERE packageName = :pkg")
    abstract suspend fun removeManaged(pkg: String)

    // --- notification records ---

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun persist(record: NotificationRecord)

    /**
     * The cutoff is inclusive, and rows come newest first, with at most limit of them. A record
     * whose postTime equals the cutoff is returned here and also survives purgeOlderThan, which
     * deletes only strictly older rows.
     */
    @Query(
        "SELECT * FROM notification_records WHERE postTime >= :cutoff " +
            "ORDER BY postTime DESC LIMIT :limit",
    )
    abstract suspend fun recentRecords(cutoff: Long, limit: Int): List<NotificationRecord>

    /**
     * key is backquoted because KEY is a reserved word in SQLite.
     */
    @Query("UPDATE notification_records SET seen = 1 WHERE `key` = :key")
    abstract suspend fun markRecordSeen(key: String)

    @Query("DELETE FROM notification_records")
    abstract suspend fun clearRecords()

    @Query("DELETE FROM notification_records WHERE `key` = :key")
    abstract suspend fun deleteRecord(key: String)

    @Query("DELETE FROM notification_records WHERE postTime < :cutoff")
    abstract suspend fun purgeOlderThan(cutoff: Long)

    // --- category overrides ---

    @Query(
        "SELECT * FROM category_overrides WHERE packageName = :pkg AND channelId = :channel LIMIT 1",
    )
    /**
     * Returns null when no override exists for this package and channel pair.
     */
    abstract suspend fun getOverride(pkg: String, channel: String): CategoryOverride?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertOverride(override: CategoryOverride)

    @Query("DELETE FROM category_overrides WHERE packageName = :pkg AND channelId = :channel")
    abstract suspend fun deleteOverride(pkg: String, channel: String)

    @Query("DELETE FROM category_overrides")
    abstract suspend fun clearOverrides()

    // --- learning stats ---

    @Query("SELECT * FROM app_category_stats")
    abstract fun observeStats(): Flow<List<AppCategoryStat>>

    @Query(
        "SELECT * FROM app_category_stats WHERE packageName = :pkg AND category = :cat LIMIT 1",
    )
    /**
     * Returns null when this package has no counters for the category yet, which bump treats as a
     * fresh row.
     */
    abstract suspend fun getStat(pkg: String, cat: String): AppCategoryStat?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertStat(stat: AppCategoryStat)

    /**
     * Deletes only the learning counters and leaves managed apps, records and overrides in place.
     */
    @Query("DELETE FROM app_category_stats")
    abstract suspend fun clearStats()

    // --- learning record helpers --

    /** Record that a notification from [pkg] was delivered. */
    open suspend fun recordDelivered(pkg: String, cat: String) =
        bump(pkg, cat, deliveredDelta = 1)

    /** Record that the user opened the notification that came from this app+category. */
    open suspend fun recordOpened(pkg: String, cat: String) =
        bump(pkg, cat, openedDelta = 1)

    /** Record that the user dismissed the notification that came from this app+category. */
    open suspend fun recordDismissed(pkg: String, cat: String) =
        bump(pkg, cat, dismissedDelta = 1)

    /** Adds the deltas to the stat row for this app+category, creating the row if missing. */
    private suspend fun bump(
        pkg: String,
        cat: String,
        deliveredDelta: Int = 0,
        openedDelta: Int = 0,
        dismissedDelta: Int = 0,
    ) {
        // A missing row starts from AppCategoryStat's own counter defaults. For example, an
        // existing row with delivered 4 and opened 1 becomes delivered 5 and opened 1 after
        // recordDelivered, since the other deltas default to 0.
        val prev = getStat(pkg, cat) ?: AppCategoryStat(pkg, cat)
        // Because of REPLACE, this one call can either insert the new row or overwrite the
        // existing row.
        upsertStat(
            prev.copy(
                delivered = prev.delivered + deliveredDelta,
                opened = prev.opened + openedDelta,
                dismissed = prev.dismissed + dismissedDelta,
            ),
        )
    }
}
