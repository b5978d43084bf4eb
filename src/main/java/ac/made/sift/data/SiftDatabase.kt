/*
 * Declares the Room database over the four entity tables and hands out one shared instance through
 * get.
 */
package ac.made.sift.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        ManagedApp::class,
        NotificationRecord::class,
        CategoryOverride::class,
        AppCategoryStat::class,
    ],
    version = 3,
    exportSchema = false,
)
abstract class SiftDatabase : RoomDatabase() {

    abstract fun dao(): SiftDao

    companion object {
        @Volatile private var instance: SiftDatabase? = null

        /**
         * The volatile field plus a second null check inside synchronized stop two threads from
         * each building an instance. A schema version change with no migration drops the tables
         * and deletes their data.
         */
        fun get(context: Context): SiftDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SiftDatabase::class.java,
                    "sift.db",
                ).fallbackToDestructiveMigration().build().also { instance = it }
            }
    }
}
