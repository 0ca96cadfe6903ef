/*
 * Passes calls straight to FriendDao. insert and delete run on the caller's thread.
 */
package pl.belmefen.angularowo.database

import androidx.lifecycle.LiveData
import pl.belmefen.angularowo.database.entity.Friend

class FriendRepository(private val friendDao: FriendDao) {

    fun getFriends(): LiveData<List<Friend>> = friendDao.getAll()

    fun insert(friend: Friend) = friendDao.insert(friend)

    fun delete(friend: Friend) = friendDao.delete(friend)
}
