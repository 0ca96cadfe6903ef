/*
 * Gson fills this from the status JSON: players online, and slots.
 */
package pl.belmefen.angularowo.models

data class ServerStatus(val playersOnline: Int, val slots: Int)
