package data

import android.webkit.CookieManager
import com.velvotor.androidai.http.models.ApiResult
import com.velvotor.androidai.http.models.EmptyResponse
import com.velvotor.androidai.http.models.ErrorResponse
import config.AppUrls
import coroutines.AppDispatchers
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import web.CookieManagerDelegate

private const val SESSION_COOKIE = "_jumpstart_session"

/**
 * The user is signed in while the server's session cookie is held for the base URL.
 */
class UserRepository(
    private val appUrls: AppUrls,
    private val dispatchers: AppDispatchers,
) {
    private val cookies = CookieManagerDelegate(appUrls)
    // Read on first use: the cookies need the WebView, which MainActivity checks before Fenlario starts.
    private val state by lazy { MutableStateFlow(if (isLoggedIn()) UserState.SignedIn else UserState.SignedOut) }

    val userState: StateFlow<UserState> get() = state

    // An expired session may still be listed with an empty value.
    fun isLoggedIn(): Boolean = cookies.cookieHeader().split(";")
        .map { it.trim().substringBefore("=") to it.trim().substringAfter("=", "") }
        .any { (name, value) -> name == SESSION_COOKIE && value.isNotEmpty() }

    suspend fun update(state: UserState) {
        this.state.value = state
    }

    /**
     * Asks the server to end the session. The cookies it sets back (the expired session) are
     * stored, so the web views are signed out too.
     */
    suspend fun signOut(): ApiResult<EmptyResponse> = withContext(dispatchers.io) {
        try {
            val connection = postJson("${appUrls.baseUrl}/api/sign_out", cookies.cookieHeader(), "{}")
            try {
                val body = connection.bodyText()
                val cookieManager = CookieManager.getInstance()
                // Header names may come in any case (e.g. "Set-cookie").
                connection.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
                    .forEach { cookieManager.setCookie(appUrls.baseUrl, it) }
                cookieManager.flush()

                if (connection.responseCode in 200..299) {
                    update(UserState.SignedOut)
                    ApiResult.Success(EmptyResponse())
                } else {
                    val message = runCatching { apiJson.decodeFromString<ErrorResponse>(body).formattedErrors() }
                        .getOrDefault("Sign out failed (${connection.responseCode})")
                    ApiResult.Error(IOException(message))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            ApiResult.Error(e)
        }
    }
}
