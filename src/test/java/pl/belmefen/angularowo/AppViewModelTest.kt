/*
 * Robolectric tests that start MainActivity against a GameServerStub and check each AppViewModel
 * getter's LiveData against the stub's data. Before every test, launch points ApiClient at the
 * stub, builds the activity and stores Alice's credentials. Tests then poll the LiveData while
 * draining the main looper, where Retrofit callbacks are posted. Failures are checked through the
 * toasts that MainActivity shows.
 */
package pl.belmefen.angularowo

import android.app.Application
import android.os.Looper.getMainLooper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pl.belmefen.angularowo.database.entity.Friend
import pl.belmefen.angularowo.models.DetailedPlayer
import pl.belmefen.angularowo.models.ServerStatus
import pl.belmefen.angularowo.network.ApiClient
import pl.belmefen.angularowo.stubs.GameServerStub
import pl.belmefen.angularowo.utils.AppPreferences

/** Starts MainActivity against the game server stand-in, signed in as Alice; the README's start runs [start]. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {

    /**
     * JUnit creates a fresh instance per test, so each test starts its own server and stop shuts
     * it down. Port 0 lets the system choose a free port.
     */
    private val stub = GameServerStub(File("stubs/data.json"), 0)
    private lateinit var activity: MainActivity
    private lateinit var viewModel: AppViewModel

    @Before
    fun launch() {
        // getClient reads baseUrl on every call, so this must be set before any request is built.
        ApiClient.baseUrl = "http://127.0.0.1:${stub.server.address.port}/"
        // setup runs onCreate through resume, which creates the ViewModel and registers the
        // activity as its listener.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        viewModel = activity.viewModel
        signIn("token-alice", "uuid-alice", "Alice")
    }

    @After
    fun stop() = stub.stop()

    // The application that the ViewModel got: under Robolectric it may be an earlier test's.
    private fun signIn(token: String?, uuid: String?, name: String?) {
        // Storing null for a value removes that key, so the matching AppPreferences getter then
        // returns null. commit writes before returning.
        viewModel.getApplication<Application>().getSharedPreferences(AppPreferences.NAME, 0).edit()
            .putString("token", token).putString("uuid", uuid).putString("player_name", name).commit()
    }

    /**
     * Polls up to 100 rounds, 50 ms apart, which is about five seconds. Each round idles the main
     * looper so posted callbacks run. It returns whatever value is present, possibly null, once
     * done holds or the rounds run out.
     */
    private fun <T> await(data: LiveData<T>, done: () -> Boolean = { data.value != null }): T? {
        // An empty observer keeps the LiveData active; Room's LiveData only queries while it is
        // observed.
        data.observeForever {}
        for (i in 0 until 100) {
            shadowOf(getMainLooper()).idle()
            if (done()) break
            Thread.sleep(50)
        }
        return data.value
    }

    /**
     * Robolectric records shown toasts; this is null when none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Checks that a second lookup returns the ViewModel the activity already created.
     */
    @Test
    fun start() = assertSame(viewModel, ViewModelProvider(activity)[AppViewModel::class.java])

    @Test
    fun banListHoldsTheStoredPlayersBansWarningsAndMutes() {
        // Expects only Alice's uuid and no kicks. So this request must carry her stored uuid and
        // leave kick out of types.
        val bans = await(viewModel.getBanList())!!.punishments
        assertEquals(listOf("ban", "warning", "mute"), bans.map { it.type })
        assertEquals(setOf("uuid-alice"), bans.map { it.uuid }.toSet())
    }

    @Test
    fun punishmentListHoldsEveryPlayersPunishmentsWithKicks() {
        // Expects kicks and all three players. So this request must send no uuid and must include
        // kick in types.
        val punishments = await(viewModel.getPunishmentList())!!.punishments
        assertEquals(listOf("ban", "warning", "mute", "kick", "ban", "kick"), punishments.map { it.type })
        assertEquals(setOf("Alice", "Bob", "Carol"), punishments.map { it.playerName }.toSet())
    }

    @Test
    fun reportHistoryListHoldsTheInactiveReports() =
        assertEquals(listOf("cheating", "insults"), await(viewModel.getReportHistoryList())!!.reports.map { it.reason })

    @Test
    fun reportListHoldsTheReportsOfTheSignedInPlayer() =
        assertEquals(listOf("cheating", "spam"), await(viewModel.getReportList())!!.reports.map { it.reason })

    @Test
    fun offers() = assertEquals(listOf("VIP", "SVIP"), await(viewModel.getOffersList())!!.offers.map { it.name })

    /**
     * Data-class equality compares all four fields.
     */
    @Test
    fun playerDetailsOfTheStoredName() =
        assertEquals(DetailedPlayer("Alice", "uuid-alice", "admin", true), await(viewModel.getPlayerDetailList()))

    @Test
    fun players() = assertEquals(listOf("Alice", "Bob", "Carol"), await(viewModel.getPlayerList())!!.players.map { it.name })

    /**
     * The stub counts online players against the data file's slots, so this expects 2 online out
     * of 50.
     */
    @Test
    fun serverStatusCountsOnlinePlayers() = assertEquals(ServerStatus(2, 50), await(viewModel.getServerStatusLiveData()))

    @Test
    fun savedFriendsShow() {
        // join waits for each insert's job, so both rows exist before polling starts.
        runBlocking { viewModel.insertFriend(Friend("Bob")).join(); viewModel.insertFriend(Friend("Carol")).join() }
        // The done check waits for two rows, since an earlier delivery may hold fewer. ORDER BY
        // name puts Bob first.
        assertEquals(listOf(Friend("Bob"), Friend("Carol")), await(viewModel.getFriends()) { viewModel.getFriends().value?.size == 2 })
    }

    @Test
    fun removedFriendLeavesTheList() {
        runBlocking { viewModel.insertFriend(Friend("Bob")).join(); viewModel.insertFriend(Friend("Carol")).join() }
        // Delete matches the row by its primary key, the name.
        runBlocking { viewModel.deleteFriend(Friend("Bob")).join() }
        assertEquals(listOf(Friend("Carol")), await(viewModel.getFriends()) { viewModel.getFriends().value?.size == 1 })
    }

    @Test
    fun errorStatusReportsAnEmptyResponseAndTheGetterThenLoadsAgain() {
        // The stub has no player named Nobody and answers 404 with no body. The test expects the
        // empty-response toast and a LiveData left null.
        signIn("token-alice", "uuid-alice", "Nobody")
        assertNull(await(viewModel.getPlayerDetailList()) { toast() != null })
        assertEquals("No data", toast())
        // After the stored name changes, calling the getter again must send a new request rather
        // than keep the earlier failure.
        signIn("token-alice", "uuid-alice", "Bob")
        assertEquals("Bob", await(viewModel.getPlayerDetailList())!!.name)
    }

    @Test
    fun reloadWithNothingListeningReportsAnError() {
        await(viewModel.getServerStatusLiveData())
        // With nothing listening, the reload's connection fails, and the test expects onError
        // rather than onEmptyResponse.
        stub.stop()
        viewModel.reloadServerStatus()
        // Expects the earlier loaded status to be gone, leaving null.
        assertNull(await(viewModel.getServerStatusLiveData()) { toast() != null })
        assertEquals("Connection error", toast())
    }

    @Test
    fun noRequestWithoutTokenUuidOrName() {
        // Without a token, the status getter must send nothing.
        signIn(null, "uuid-alice", "Alice")
        viewModel.getServerStatusLiveData()
        // With a token but no uuid or name, neither bans nor player details may be requested.
        signIn("token-alice", null, null)
        val bans = viewModel.getBanList()
        // The done check never holds here, so this waits the full five seconds for any stray
        // answer.
        assertNull(await(viewModel.getPlayerDetailList()) { toast() != null })
        // No toast at all: skipping a request is reported as neither an error nor an empty
        // response.
        assertNull(toast())
        assertNull(bans.value)
    }
}
