/*
 * Gson fills this by field name from the player JSON.
 */
package pl.belmefen.angularowo.models

data class DetailedPlayer(val name: String, val uuid: String, val rank: String, val online: Boolean)
