/*
 * Posts the messaging token as JSON to the server's notification_tokens endpoint on the I/O
 * dispatcher. The Cookie header carries the web views' cookies for the base URL, so the server can
 * tell which user the token belongs to.
 */
package data

import com.velvotor.androidai.http.models.AddNotificationTokenRequest
import config.AppUrls
import coroutines.AppDispatchers
import java.io.IOException
import kotlinx.coroutines.withContext
import web.CookieManagerDelegate

class NotificationRepository(
    private val appUrls: AppUrls,
    private val dispatchers: AppDispatchers,
) {
    /**
     * Reads the cookie store on each call, so a sign-in made in a web view applies to the next
     * registration.
     */
    private val cookies = CookieManagerDelegate(appUrls)

    /**
     * Registers the messaging token for the signed-in user; throws IOException when the server
     * does not accept it.
     */
    suspend fun registerToken(token: String): Unit = withContext(dispatchers.io) {
        val body = apiJson.encodeToString(AddNotificationTokenRequest(token))
        val connection = postJson("${appUrls.baseUrl}/api/notification_tokens", cookies.cookieHeader(), body)
        try {
            // Any status outside 2xx fails. A 302, for example, gives "Token not registered (302):
            // " followed by that answer's body.
            if (connection.responseCode !in 200..299) {
                throw IOException("Token not registered (${connection.responseCode}): ${connection.bodyText()}")
            }
        } finally {
            // Runs on success and on failure, after the error body has been read into the message.
            connection.disconnect()
        }
    }
}
