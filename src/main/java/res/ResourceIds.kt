/*
 * Re-exports R constants as compile-time constants, grouped by resource type into view ids, menus,
 * layouts, drawables, colors and strings. Features can then refer to them by these names without
 * importing R.
 */
package res

import com.velvotor.androidai.R

/** The app's resource ids under the names the features use. */
object ViewIds {
    const val MENU_START_WORKOUT = R.id.menu_start_workout
    const val MENU_PROGRESS = R.id.menu_progress
    const val TIMER_TEXT = R.id.timer_text
    const val DIALOG_MESSAGE = R.id.dialog_message
    const val DIALOG_CLOSE = R.id.dialog_close
    const val playerView = R.id.player_view
}

object Menus {
    const val TOOLBAR_MENU = R.menu.toolbar_menu
    const val webToolbar = R.menu.web_toolbar
}

object Layouts {
    const val REMAINING_TIME_DIALOG = R.layout.remaining_time_dialog
    const val videoPlayerActivity = R.layout.video_player_activity
}

object Drawables {
    const val TIMER_BACKGROUND = R.drawable.timer_background
    const val TIMER_ICON = R.drawable.timer_icon
}

object Colors {
    const val ON_BADGE = R.color.on_badge
}

object Strings {
    const val REMAINING_UNTIL = R.string.remaining_until
}
