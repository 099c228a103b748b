package resources

/** The app's view ids under the names the bridge components use. */
object ViewIds {
    const val menuButton = R.id.menu_button
}
