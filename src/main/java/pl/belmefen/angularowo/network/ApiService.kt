/*
 * Describes the game server's web API for Retrofit. Retrofit.create builds the implementation, and
 * Gson turns each JSON body into the named model class. Every call sends a key and a token as
 * query parameters. Each method returns a Call that does nothing until the caller executes or
 * enqueues it.
 */
package pl.belmefen.angularowo.network

import pl.belmefen.angularowo.models.BanList
import pl.belmefen.angularowo.models.DetailedPlayer
import pl.belmefen.angularowo.models.OffersInfo
import pl.belmefen.angularowo.models.PlayerList
import pl.belmefen.angularowo.models.ReportList
import pl.belmefen.angularowo.models.ServerStatus
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    /**
     * types is one comma-separated string. Retrofit leaves a null uuid out of the query, and
     * GameServerStub then matches every player's punishments.
     */
    @GET("punishments")
    fun getPunishments(
        @Query("key") key: String,
        @Query("types") types: String,
        @Query("uuid") uuid: String?,
        @Query("token") token: String
    ): Call<BanList>

    @GET("reports")
    fun getReports(@Query("key") key: String, @Query("active") active: Boolean, @Query("token") token: String): Call<ReportList>

    @GET("reports/history")
    fun getReportHistory(@Query("key") key: String, @Query("token") token: String): Call<ReportList>

    @GET("offers")
    fun getOffers(@Query("key") key: String, @Query("token") token: String): Call<OffersInfo>

    /**
     * GameServerStub answers an unknown name with 404 and no body. Retrofit delivers that to
     * onResponse with a null body, not to onFailure.
     */
    @GET("player")
    fun getPlayerDetails(@Query("key") key: String, @Query("name") name: String, @Query("token") token: String): Call<DetailedPlayer>

    @GET("players")
    fun getPlayers(@Query("key") key: String, @Query("token") token: String): Call<PlayerList>

    @GET("status")
    fun getServerStatus(@Query("key") key: String, @Query("token") token: String): Call<ServerStatus>
}
