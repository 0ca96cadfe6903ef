/*
 * Reads the signed-in player's token, uuid and name from private shared preferences. Each getter
 * returns null when its key is absent.
 */
package pl.belmefen.angularowo.utils

import android.content.Context

class AppPreferences(context: Context) {

    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getToken(): String? = preferences.getString("token", null)

    fun getUuid(): String? = preferences.getString("uuid", null)

    fun getPlayerName(): String? = preferences.getString("player_name", null)

    companion object {
        // The test writes this same file by name to sign a player in.
        const val NAME = "app_preferences"
    }
}
