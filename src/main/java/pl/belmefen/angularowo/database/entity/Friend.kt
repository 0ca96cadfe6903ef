/*
 * The name is the whole row and its primary key, so names are unique.
 */
package pl.belmefen.angularowo.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "friends")
data class Friend(@PrimaryKey val name: String)
