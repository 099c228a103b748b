package app.fenlario

/**
 * Sets up the navigation library once at startup.
 */
interface AppInitializer {
    fun initialize()

    fun loadPathConfiguration()
}
