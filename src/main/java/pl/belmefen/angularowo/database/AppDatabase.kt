/*
 * Declares the Room database holding the friends table. getInstance builds one instance per
 * process, on first use.
 */
package pl.belmefen.angularowo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import pl.belmefen.angularowo.database.entity.Friend

@Database(entities = [Friend::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun friendDao(): FriendDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * This is double-checked locking. The volatile read skips the lock once the database is
         * built, and the second check stops two threads from building two databases. Only the
         * application context is kept.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                .build().also { instance = it }
        }
    }
}
