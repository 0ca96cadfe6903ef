/*
 * Backs the app's screens with server data fetched through Retrofit and with a locally stored
 * friend list. Each remote data set has its own MutableLiveData, created on first use. A public
 * getter creates it and starts the matching private load method, which reads the token (and
 * sometimes a uuid or player name) from AppPreferences, enqueues a call, and writes the body or
 * null into that LiveData from the callback. Empty replies and failures are also reported to an
 * optional ResponseListener registered through setListener. The reload methods rerun a load, and
 * friends are read through FriendRepository as LiveData, while inserts and deletes run as
 * coroutines on the IO dispatcher.
 */
package pl.belmefen.angularowo

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pl.belmefen.angularowo.database.AppDatabase
import pl.belmefen.angularowo.database.FriendRepository
import pl.belmefen.angularowo.database.entity.Friend
import pl.belmefen.angularowo.interfaces.ResponseListener
import pl.belmefen.angularowo.models.BanList
import pl.belmefen.angularowo.models.DetailedPlayer
import pl.belmefen.angularowo.models.OffersInfo
import pl.belmefen.angularowo.models.PlayerList
import pl.belmefen.angularowo.models.ReportList
import pl.belmefen.angularowo.models.ServerStatus
import pl.belmefen.angularowo.network.ApiClient
import pl.belmefen.angularowo.network.ApiService
import pl.belmefen.angularowo.utils.AppPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each holder stays null until its getter is first called; after that only its value changes,
     * never the object itself, so observers attached to the returned LiveData keep receiving every
     * later load.
     */
    private var serverStatusLiveData: MutableLiveData<ServerStatus>? = null
    private var playerDetailList: MutableLiveData<DetailedPlayer>? = null
    private var banList: MutableLiveData<BanList>? = null
    /**
     * Filled by loadPunishments, which asks for all four kinds and passes no uuid, whereas banList
     * is limited to the stored uuid.
     */
    private var punishmentList: MutableLiveData<BanList>? = null
    private var playerList: MutableLiveData<PlayerList>? = null
    private var offersList: MutableLiveData<OffersInfo>? = null
    /**
     * Filled by loadReportHistory and returned by getReportList, while reportHistoryList below is
     * filled by loadReports and returned by getReportHistoryList.
     */
    private var reportList: MutableLiveData<ReportList>? = null
    private var reportHistoryList: MutableLiveData<ReportList>? = null
    /**
     * Set by setListener and kept until replaced; while it is null, empty replies and failures
     * only clear the LiveData, and failures also print their stack trace.
     */
    private var listener: ResponseListener? = null

    /**
     * Declared before the init block, so it exists before the repository is built; every load
     * calls getToken anew, so this class keeps no copy of the token.
     */
    private val preferences = AppPreferences(application)

    private val friendRepository: FriendRepository
    /**
     * Obtained once in init and handed out as the same instance by getFriends.
     */
    private val friends: LiveData<List<Friend>>

    /**
     * Both vals have to be assigned here because they depend on the database obtained from
     * application; the DAO is used only to build the repository.
     */
    init {
        val friendDao = AppDatabase.getInstance(application).friendDao()
        friendRepository = FriendRepository(friendDao)
        friends = friendRepository.getFriends()
    }

    /**
     * Fetches ban, warning and mute entries for the stored uuid into banList. If the token or the
     * uuid is missing, no request is made and banList keeps what it held, so a getter that finds
     * null will try again on its next call.
     */
    private fun loadBans() {
        val token = preferences.getToken()
        val uuid = preferences.getUuid()

        if (token != null && uuid != null) {
            // A service is created from ApiClient on every load, and enqueue returns at once, so
            // the getter hands back the LiveData before any data has arrived.
            ApiClient.getClient().create(ApiService::class.java)
                .getPunishments("YOUR_API_KEY", "ban,warning,mute", uuid, token).enqueue(
                object : Callback<BanList> {
                    override fun onResponse(call: Call<BanList>, response: Response<BanList>) {
                        // Retrofit delivers enqueue callbacks on the Android main thread, which is
                        // why value can be assigned directly instead of through postValue. A 2xx
                        // status with a null body is handled the same as an error status.
                        if (response.isSuccessful && response.body() != null) {
                            banList?.value = response.body()
                        } else {
                            // Writing null lets the next getBanList call see no value and load
                            // again; observers receive this null too and must cope with it.
                            banList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    // Reached for transport failures and for bodies that cannot be converted, as
                    // opposed to HTTP error codes, which land in onResponse; so here the listener
                    // gets onError rather than onEmptyResponse.
                    override fun onFailure(call: Call<BanList>, t: Throwable) {
                        banList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Calls getReports with false as the flag and stores the result in reportHistoryList, the
     * LiveData that getReportHistoryList returns; only the token is required.
     */
    private fun loadReports() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getReports("YOUR_API_KEY", false, token).enqueue(
                object : Callback<ReportList> {
                    override fun onResponse(
                        call: Call<ReportList>,
                        response: Response<ReportList>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            reportHistoryList?.value = response.body()
                        } else {
                            reportHistoryList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<ReportList>, t: Throwable) {
                        reportHistoryList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Same flow as loadBans, but it also requests kick and passes null for the uuid, so the
     * results are not tied to the stored player; they go to punishmentList.
     */
    private fun loadPunishments() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getPunishments("YOUR_API_KEY", "ban,warning,mute,kick", null, token).enqueue(
                object : Callback<BanList> {
                    override fun onResponse(
                        call: Call<BanList>,
                        response: Response<BanList>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            punishmentList?.value = response.body()
                        } else {
                            punishmentList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<BanList>, t: Throwable) {
                        punishmentList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Loads OffersInfo into offersList with the same callback handling as the other loads: the
     * body on success, null plus onEmptyResponse on an empty or non-2xx reply, and null plus
     * onError on failure.
     */
    private fun loadOffers() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getOffers("YOUR_API_KEY", token).enqueue(
                object : Callback<OffersInfo> {
                    override fun onResponse(
                        call: Call<OffersInfo>,
                        response: Response<OffersInfo>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            offersList?.value = response.body()
                        } else {
                            offersList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<OffersInfo>, t: Throwable) {
                        offersList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Needs both the token and the stored player name; if no name has been saved, nothing is
     * requested and getPlayerDetailList keeps returning a LiveData with no value.
     */
    private fun loadPlayerDetails() {
        val token = preferences.getToken()
        val name = preferences.getPlayerName()

        if (token != null && name != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getPlayerDetails("YOUR_API_KEY", name, token).enqueue(
                object : Callback<DetailedPlayer> {
                    override fun onResponse(
                        call: Call<DetailedPlayer>,
                        response: Response<DetailedPlayer>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            playerDetailList?.value = response.body()
                        } else {
                            playerDetailList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<DetailedPlayer>, t: Throwable) {
                        playerDetailList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Loads PlayerList into playerList, using only the token.
     */
    private fun loadPlayers() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getPlayers("YOUR_API_KEY", token).enqueue(
                object : Callback<PlayerList> {
                    override fun onResponse(
                        call: Call<PlayerList>,
                        response: Response<PlayerList>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            playerList?.value = response.body()
                        } else {
                            playerList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<PlayerList>, t: Throwable) {
                        playerList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Loads ServerStatus into serverStatusLiveData, using only the token.
     */
    private fun loadServerStatus() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getServerStatus("YOUR_API_KEY", token).enqueue(
                object : Callback<ServerStatus> {
                    override fun onResponse(
                        call: Call<ServerStatus>,
                        response: Response<ServerStatus>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            serverStatusLiveData?.value = response.body()
                        } else {
                            serverStatusLiveData?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<ServerStatus>, t: Throwable) {
                        serverStatusLiveData?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    /**
     * Calls getReportHistory and stores the result in reportList, which getReportList returns;
     * loadReports feeds the other report LiveData.
     */
    private fun loadReportHistory() {
        val token = preferences.getToken()

        if (token != null) {
            ApiClient.getClient().create(ApiService::class.java)
                .getReportHistory("YOUR_API_KEY", token).enqueue(
                object : Callback<ReportList> {
                    override fun onResponse(call: Call<ReportList>, response: Response<ReportList>) {
                        if (response.isSuccessful && response.body() != null) {
                            reportList?.value = response.body()
                        } else {
                            reportList?.value = null
                            listener?.onEmptyResponse()
                        }
                    }

                    override fun onFailure(call: Call<ReportList>, t: Throwable) {
                        reportList?.value = null
                        listener?.onError()
                        t.printStackTrace()
                    }
                }
            )
        }
    }

    // Each getter creates its LiveData and loads it on first access, and reloads it while it holds no value
    fun getBanList(): LiveData<BanList> {

        // Example: the first call finds banList null, creates it and starts loadBans. If that
        // request fails, onFailure sets the value to null, so a later call takes the else branch
        // and runs reloadBans. Once a BanList has arrived, calls just return the existing LiveData
        // and make no request.
        if(banList == null) {
            banList = MutableLiveData()
            loadBans()
        } else if(banList!!.value == null) {
            reloadBans()
        }

        return banList!!
    }

    /**
     * Backed by loadReports, which uses the getReports endpoint, not by loadReportHistory.
     */
    fun getReportHistoryList(): LiveData<ReportList> {

        if(reportHistoryList == null) {
            reportHistoryList = MutableLiveData()
            loadReports()
        } else if(reportHistoryList!!.value == null) {
            reloadReports()
        }

        return reportHistoryList!!
    }

    fun getPunishmentList(): LiveData<BanList> {

        if(punishmentList == null) {
            punishmentList = MutableLiveData()
            loadPunishments()
        } else if(punishmentList!!.value == null) {
            reloadPunishments()
        }

        return punishmentList!!
    }

    fun getOffersList(): LiveData<OffersInfo> {

        if(offersList == null) {
            offersList = MutableLiveData()
            loadOffers()
        } else if(offersList!!.value == null) {
            reloadOffers()
        }

        return offersList!!
    }

    /**
     * The cached details belong to the name stored when they were loaded; a later change of that
     * name shows up only after reloadPlayerDetails, or after the value has become null.
     */
    fun getPlayerDetailList(): LiveData<DetailedPlayer> {

        if(playerDetailList == null) {
            playerDetailList = MutableLiveData()
            loadPlayerDetails()
        } else if(playerDetailList!!.value == null) {
            reloadPlayerDetails()
        }

        return playerDetailList!!
    }

    fun getPlayerList(): LiveData<PlayerList> {

        if(playerList == null) {
            playerList = MutableLiveData()
            loadPlayers()
        } else if(playerList!!.value == null) {
            reloadPlayers()
        }

        return playerList!!
    }

    fun getServerStatusLiveData(): LiveData<ServerStatus> {

        if(serverStatusLiveData == null) {
            serverStatusLiveData = MutableLiveData()
            loadServerStatus()
        } else if(serverStatusLiveData!!.value == null) {
            reloadServerStatus()
        }

        return serverStatusLiveData!!
    }

    /**
     * Backed by loadReportHistory, which uses the getReportHistory endpoint.
     */
    fun getReportList(): LiveData<ReportList> {

        if(reportList == null) {
            reportList = MutableLiveData()
            loadReportHistory()
        } else if(reportList!!.value == null) {
            reloadReportHistory()
        }

        return reportList!!
    }

    /**
     * Returns the LiveData captured in init; no query is started here.
     */
    fun getFriends(): LiveData<List<Friend>> = friends

    /**
     * Reload methods fetch even when the LiveData already holds data and write into the existing
     * holder; if its getter has never been called, the holder is null and the safe call drops the
     * result.
     */
    fun reloadBans() {
        loadBans()
    }

    fun reloadReports() {
        loadReports()
    }

    fun reloadPunishments() {
        loadPunishments()
    }

    fun reloadOffers() {
        loadOffers()
    }

    fun reloadPlayerDetails() {
        loadPlayerDetails()
    }

    fun reloadPlayers() {
        loadPlayers()
    }

    fun reloadServerStatus() {
        loadServerStatus()
    }

    fun reloadReportHistory() {
        loadReportHistory()
    }

    /**
     * Runs the insert on the IO dispatcher inside viewModelScope, so it is cancelled if the
     * ViewModel is cleared first; the returned Job lets a caller wait for it or cancel it.
     */
    fun insertFriend(friend: Friend): Job = viewModelScope.launch(Dispatchers.IO) {
        friendRepository.insert(friend)
    }

    /**
     * Works like insertFriend but deletes; each call is its own coroutine, so this class sets no
     * order between an insert and a delete of the same friend.
     */
    fun deleteFriend(friend: Friend): Job = viewModelScope.launch(Dispatchers.IO) {
        friendRepository.delete(friend)
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and all eight loads report
     * through it.
     */
    fun setListener(listener: ResponseListener) {
        this.listener = listener
    }
}
