/*
 * Gson fills these from the players JSON, names and UUIDs only.
 */
package pl.belmefen.angularowo.models

data class PlayerList(val players: List<Player>)

data class Player(val name: String, val uuid: String)
