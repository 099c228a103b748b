package data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json

internal val apiJson = Json { ignoreUnknownKeys = true }

/**
 * POSTs [body] as JSON, with [cookie] as the Cookie header unless it is empty. The caller reads the
 * answer and disconnects.
 */
internal fun postJson(url: String, cookie: String, body: String): HttpURLConnection =
    (URL(url).openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        if (cookie.isNotEmpty()) setRequestProperty("Cookie", cookie)
        outputStream.use { it.write(body.toByteArray()) }
    }

/**
 * The body of an answer, from the error stream for 4xx and 5xx ("" when there is none).
 */
internal fun HttpURLConnection.bodyText(): String =
    (if (responseCode < 400) inputStream else errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
