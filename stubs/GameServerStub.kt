// A plain stand-in for the game server's web API (not the real server): it serves ApiService's
// calls on 127.0.0.1, computing each answer from a JSON data file and the request.
package pl.belmefen.angularowo.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import pl.belmefen.angularowo.models.BanList
import pl.belmefen.angularowo.models.DetailedPlayer
import pl.belmefen.angularowo.models.Offer
import pl.belmefen.angularowo.models.OffersInfo
import pl.belmefen.angularowo.models.Player
import pl.belmefen.angularowo.models.PlayerList
import pl.belmefen.angularowo.models.Punishment
import pl.belmefen.angularowo.models.Report
import pl.belmefen.angularowo.models.ReportList
import pl.belmefen.angularowo.models.ServerStatus

class GameServerStub(dataFile: File, port: Int = 8080) {

    private class Data(
        val slots: Int,
        val tokens: Map<String, String>,
        val players: List<DetailedPlayer>,
        val punishments: List<Punishment>,
        val reports: List<Report>,
        val offers: List<Offer>
    )

    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), Data::class.java)
    val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val uuid = data.tokens[query["token"]]
            val known = !query["key"].isNullOrEmpty() && uuid != null
            val body = if (known) answer(exchange.requestURI.path, query, uuid!!) else null
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (body != null) 200 else if (known) 404 else 401, if (body != null) bytes.size.toLong() else -1)
            if (body != null) exchange.responseBody.write(bytes)
            exchange.close()
        }
        server.start()
    }

    private fun answer(path: String, query: Map<String, String>, uuid: String): Any? = when (path) {
        "/punishments" -> BanList(data.punishments.filter {
            it.type in query["types"].orEmpty().split(",") && (query["uuid"] ?: it.uuid) == it.uuid
        })
        "/reports" -> ReportList(data.reports.filter { it.active == query["active"].toBoolean() })
        "/reports/history" -> ReportList(data.reports.filter { it.reporter == data.players.first { p -> p.uuid == uuid }.name })
        "/offers" -> OffersInfo(data.offers)
        "/player" -> data.players.find { it.name == query["name"] }
        "/players" -> PlayerList(data.players.map { Player(it.name, it.uuid) })
        "/status" -> ServerStatus(data.players.count { it.online }, data.slots)
        else -> null
    }

    fun stop() = server.stop(0)
}
