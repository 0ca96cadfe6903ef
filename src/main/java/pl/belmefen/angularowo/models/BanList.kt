/*
 * Gson fills these by field name from the punishments JSON.
 */
package pl.belmefen.angularowo.models

data class BanList(val punishments: List<Punishment>)

data class Punishment(val type: String, val playerName: String, val uuid: String, val reason: String)
