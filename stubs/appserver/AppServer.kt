// Stand-in for the app's server (it can't be had): the pages, the remote path configuration and the
// API that the app calls, on this machine (JDK HttpServer).
package appserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class AppServer(
    val port: Int = 8085,
    private val configurationFile: File = File("src/main/assets/json/configuration.json"),
) {
    /** The notification tokens the app has sent, in order. */
    val notificationTokens: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private var server: HttpServer? = null

    fun start() {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val post = exchange.requestMethod == "POST"
        val signedIn = exchange.requestHeaders["Cookie"].orEmpty().any { SIGNED_IN.containsMatchIn(it) }
        when {
            path == "/configuration.json" -> {
                val json = if (configurationFile.isFile) configurationFile.readText() else """{"settings":{},"rules":[]}"""
                exchange.send(200, JSON, json)
            }
            path.startsWith("/status/") -> {
                val code = path.removePrefix("/status/").toIntOrNull() ?: 400
                exchange.send(code, HTML, page("Status $code", "<h1>Status $code</h1>"))
            }
            path == "/users/sign_in" && post -> {
                exchange.responseHeaders.add("Set-Cookie", "$SESSION=${UUID.randomUUID()}; Path=/")
                exchange.responseHeaders.add("Location", "/apps/1")
                exchange.send(302, HTML, "")
            }
            path == "/users/sign_in" -> exchange.send(
                200, HTML,
                page("Sign in", """<form method="post" action="/users/sign_in"><input name="email"><input type="password" name="password"><button>Sign in</button></form>"""),
            )
            path == "/api/sign_out" && post -> if (signedIn) {
                exchange.responseHeaders.add("Set-Cookie", "$SESSION=; Path=/; Max-Age=0")
                exchange.send(200, JSON, "{}")
            } else {
                exchange.send(401, JSON, """{"error":"Not signed in"}""")
            }
            path == "/api/notification_tokens" && post -> {
                val body = Json.parseToJsonElement(exchange.requestBody.bufferedReader().readText()).jsonObject
                notificationTokens += body.getValue("token").jsonPrimitive.content
                exchange.send(201, JSON, "{}")
            }
            APP.matches(path) -> exchange.send(200, HTML, page("Home", """<h1>Home</h1><a href="$path/workouts/1">Workout 1</a>"""))
            WORKOUT.matches(path) -> {
                val title = when {
                    path.endsWith("/play") -> "Play workout"
                    path.endsWith("/congrats") -> "Congratulations"
                    else -> "Workout"
                }
                exchange.send(200, HTML, page(title, """<h1>$title</h1><a href="$path/play">Start</a>"""))
            }
            path.startsWith("/apps/") -> exchange.send(200, HTML, page(path, "<h1>$path</h1>"))
            else -> exchange.send(404, HTML, page("Not found", "<h1>Not found</h1>"))
        }
    }

    private fun HttpExchange.send(status: Int, contentType: String, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", contentType)
        val noBody = status == 204 || status == 304 || status < 200 || bytes.isEmpty()
        sendResponseHeaders(status, if (noBody) -1 else bytes.size.toLong())
        if (!noBody) responseBody.write(bytes)
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>$body</body></html>"

    private companion object {
        const val SESSION = "_jumpstart_session"
        const val HTML = "text/html; charset=utf-8"
        const val JSON = "application/json"
        val SIGNED_IN = Regex("(^|;\\s*)$SESSION=[^;\\s]+")
        val APP = Regex("/apps/\\d+")
        val WORKOUT = Regex("/apps/\\d+/workouts/\\d+(/play|/congrats)?")
    }
}

/** Runs the server until the process is ended: `appserver.AppServerKt [port]`. */
fun main(args: Array<String>) {
    AppServer(args.firstOrNull()?.toInt() ?: 8085).start()
}
