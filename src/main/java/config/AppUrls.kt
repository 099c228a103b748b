package config

import android.content.Context
import com.velvotor.androidai.R

/**
 * The app's server URLs, all built on the base URL of the base_url string resource.
 */
class AppUrls(context: Context) {
    val baseUrl: String = context.getString(R.string.base_url).trimEnd('/')

    // The home page of app 1; a reset or a sign-out lands here.
    val startUrl: String = "$baseUrl/apps/1"

    fun url(): String = startUrl

    fun home(): String = startUrl

    fun loginUrl(): String = "$baseUrl/users/sign_in"

    fun workoutUrl(id: String): String = "$startUrl/workouts/$id/play"

    fun pathConfigurationUrl(): String = "$baseUrl/configuration.json"
}
