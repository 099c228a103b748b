package helpers

/**
 * Reads workout pages from URLs such as ".../apps/1/workouts/5".
 */
object WorkoutLinks {
    private val workoutId = Regex("/workouts/([^/?#]+)")

    // The workout page itself: nothing after the id but an optional slash, query or fragment.
    private val workoutPage = Regex("/workouts/[^/?#]+/?(?:[?#].*)?$")

    fun workoutIdFrom(url: String): String? = workoutId.find(url)?.groupValues?.get(1)

    fun shouldShowStartButton(url: String): Boolean = workoutPage.containsMatchIn(url)
}
