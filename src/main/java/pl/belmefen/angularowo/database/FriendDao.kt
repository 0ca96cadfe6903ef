/*
 * Room data access for the friends table. getAll returns LiveData that Room re-queries whenever
 * the table changes.
 */
package pl.belmefen.angularowo.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import pl.belmefen.angularowo.database.entity.Friend

@Dao
interface FriendDao {

    /**
     * The name is the primary key, so inserting an existing name overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(friend: Friend)

    @Delete
    fun delete(friend: Friend)

    @Query("SELECT * FROM friends ORDER BY name")
    fun getAll(): LiveData<List<Friend>>
}
