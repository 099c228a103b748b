/*
 * Hosts the app's web pages in a navigation fragment and adds native toolbar behaviour around each
 * page visit. Visit callbacks record the current location, which later drives several things: the
 * start-workout menu item, title blanking, the home-screen timer badge and a redirect to login. A
 * repeating coroutine refreshes the badge once a second from the ad-free session state, and it
 * builds the badge lazily if the visit callback did not. Interstitial ads are loaded and shown
 * when a visit starts toward workout or congrats pages, unless the session is subscribed or
 * exempt. Toolbar views and observers added here are torn down in onDestroyView, so a recreated
 * view starts fresh.
 */
package com.velvotor.androidai.features.web

import ads.loyal.AdListener
import ads.loyal.PrebidAdMobInterstitial
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.ads.LoyalAdsManager
import dagger.hilt.android.AndroidEntryPoint
import data.JumpstartConfiguration
import data.UserRepository
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient
import dev.fenlario.navigation.R
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import dev.fenlario.navigation.fragments.FenlarioWebFragment
import util.PremiumManager as AdFreeSession
import helpers.WorkoutLinks
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logcat.LogPriority
import logcat.logcat
import res.Colors
import res.Drawables
import res.Layouts
import res.Menus
import res.Strings
import res.ViewIds
import config.AppUrls

/**
 * Web destination reachable through the deep link below, with its dependencies injected through
 * the Hilt base class; it overrides visit, error and lifecycle hooks of the base web fragment.
 */
@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web")
@AndroidEntryPoint
open class WebFragment : Hilt_WebFragment() {
    @Inject lateinit var userRepository: UserRepository

    @Inject lateinit var jumpstartConfiguration: JumpstartConfiguration

    @Inject lateinit var appUrls: AppUrls

    @Inject lateinit var loyalAdsManager: LoyalAdsManager

    /**
     * Location of the last completed visit; null until the first visit finishes, and while null
     * every home-screen check is false.
     */
    private var currentLocation: String? = null

    /**
     * Non-null means the badge is already in the toolbar, so addTimerToToolbar uses it as its
     * "already built" flag.
     */
    private var timerContainer: LinearLayout? = null
    private var timerText: TextView? = null
    /**
     * Holds the ad only while it loads and shows; the listener reads it back to call show().
     */
    private var interstitialAd: PrebidAdMobInterstitial? = null
    /**
     * Kept so the same global-layout listener can be removed before a new one is added and again
     * in onDestroyView.
     */
    private var titleObserver: android.view.ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Title size in sp captured before the badge first shrinks it, so it can be restored when the
     * badge hides.
     */
    private var originalTitleSize: Float? = null

    companion object {
        private const val UNKNOWN_ERROR_CODE = -1
    }

    override fun createWebChromeClient(): FenlarioWebChromeClient = JumpstartChromeClient(navigator.session)

    /**
     * Runs before the page loads, so the interstitial request overlaps the navigation.
     */
    override fun onVisitStarted(location: String) {
        super.onVisitStarted(location)

        logcat { "WebFragment onVisitStarted: location=$location, isWorkoutUrl=${isWorkoutUrl(location)}, isCongratsUrl=${isCongratsUrl(location)}" }

        // Show interstitial ad when navigating to workout or congrats URLs
        if ((isWorkoutUrl(location) || isCongratsUrl(location)) && shouldShowAds()) {
            logcat { "WebFragment: showing interstitial ad for workout/congrats navigation" }
            showInterstitialAd()
        }
    }

    /**
     * Matches anywhere in the string: ".../workouts/5" is true, while ".../workouts/5/play" and
     * ".../workouts/5/congrats" are false.
     */
    private fun isWorkoutUrl(url: String): Boolean = url.contains("/workouts/") && !url.contains("/play") && !url.contains("/congrats")

    private fun isCongratsUrl(url: String): Boolean = url.contains("/congrats")

    /**
     * Ads appear only when the user is neither subscribed nor exempt.
     */
    private fun shouldShowAds(): Boolean {
        return !AdFreeSession.isSubscribed() && !AdFreeSession.isExempt()
    }

    private fun showInterstitialAd() {
        // No ad is requested for a missing, finishing or destroyed activity.
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return

        // Each call replaces any earlier ad reference with a newly created one, and the load
        // starts only after the listener is attached.
        interstitialAd = loyalAdsManager.createInterstitialAd(
            activity,
            object : AdListener {
                override fun adsDidLoad() {
                    logcat { "WebFragment: interstitial ad loaded, showing now" }
                    // Shows as soon as loading completes; there is no separate user trigger.
                    interstitialAd?.show()
                }

                override fun adsDidFail(error: String) {
                    logcat(LogPriority.WARN) { "WebFragment: interstitial ad failed: $error" }
                    interstitialAd = null
                }

                override fun adsDidFailToLoadAd(adUnitIdentifier: String, error: String) {
                    logcat(LogPriority.WARN) { "WebFragment: interstitial ad failed to load: $error" }
                }

                override fun adsDidDisplay() {
                    logcat { "WebFragment: interstitial ad displayed" }
                }

                override fun adsDidHide() {
                    logcat { "WebFragment: interstitial ad hidden" }
                    // Clearing the reference after dismissal lets the ad be released; the next
                    // qualifying visit creates a new one.
                    interstitialAd = null
                }

                override fun adsDidClick() {
                    logcat { "WebFragment: interstitial ad clicked" }
                }

                override fun didPayRevenue(revenue: Double, adSource: String) {
                    logcat { "WebFragment: interstitial ad revenue: $revenue" }
                }
            },
        )
        interstitialAd?.loadAd()
    }

    /**
     * Toolbar work is posted so it runs after this method returns and the view is attached. The
     * timer loop and padding are set up directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the toolbar once the view has been posted
        view.post {
            setupMenu()
            setupMenuClickListener()
            configureToolbarTitleWrapping()
        }

        // Start countdown timer
        startCountdownTimer()

        // Add spacing below header
        addSpacingBelowHeader()
    }

    /**
     * Inflates the toolbar menu only when the start-workout item is missing, so repeated calls do
     * not add duplicate items.
     */
    private fun setupMenu() {
        val toolbar = toolbarForNavigation()
        if (toolbar != null) {
            // Check if menu is already inflated
            val startWorkoutItem = toolbar.menu.findItem(ViewIds.MENU_START_WORKOUT)
            if (startWorkoutItem == null) {
                toolbar.inflateMenu(Menus.TOOLBAR_MENU)
                logcat { "WebFragment setupMenu: Menu inflated successfully" }
            } else {
                logcat { "WebFragment setupMenu: Menu already inflated" }
            }
        } else {
            logcat { "WebFragment setupMenu: Toolbar is NULL" }
        }
    }

    /**
     * Only the start-workout item is handled; returning false leaves other items to default
     * handling.
     */
    private fun setupMenuClickListener() {
        val toolbar = toolbarForNavigation()
        toolbar?.setOnMenuItemClickListener {
            when (it.itemId) {

                ViewIds.MENU_START_WORKOUT -> {
                    onStartWorkoutClicked()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Stores the location before posting UI work, because isHomeScreen and the button logic read
     * currentLocation.
     */
    override fun onVisitCompleted(
        location: String,
        completedOffline: Boolean,
    ) {
        super.onVisitCompleted(location, completedOffline)
        currentLocation = location

        // Update UI after navigation completes
        view?.post {
            // Order matters: the button and title logic runs first, then the badge is added, then
            // the wrapping is reapplied to the possibly shrunken title.
            updateStartButtonVisibility(location)
            addTimerToToolbar()
            configureToolbarTitleWrapping()
        }
    }

    /**
     * Reapplies the button and title state for the last known page; it does nothing before any
     * visit has completed.
     */
    override fun onResume() {
        super.onResume()
        // Update UI when returning from other fragments
        view?.post { currentLocation?.let { updateStartButtonVisibility(it) } }
    }

    /**
     * The progress item is shown while a form submits and hidden when it finishes; without a
     * toolbar both calls do nothing.
     */
    override fun onFormSubmissionStarted(location: String) {
        getMenuProgress()?.isVisible = true
    }

    override fun onFormSubmissionFinished(location: String) {
        getMenuProgress()?.isVisible = false
    }

    /**
     * A 401 goes straight to login and skips the base class's error handling, so no error view is
     * shown for it.
     */
    override fun onVisitErrorReceived(
        location: String,
        error: VisitError,
    ) {
        if (error == HttpError.ClientError.Unauthorized) {
            // Redirect to login page on 401 Unauthorized.
            navigateToLogin()
            return
        }

        super.onVisitErrorReceived(location, error)
    }

    /**
     * The redirect happens only when the user is logged out and the jumpstart configuration is
     * enabled.
     */
    override fun onStart() {
        super.onStart()

        // Check if user is logged in
        if (!userRepository.isLoggedIn()) {
            // Redirect to login page if not logged in
            // and jumpstart is enabled.
            if (jumpstartConfiguration.isEnabled) {
                navigateToLogin()
            }
        }
    }

    /**
     * Shared by the logged-out check and the 401 handler; it routes to the login URL with the
     * REPLACE action.
     */
    private fun navigateToLogin() {
        val options = VisitOptions(action = VisitAction.REPLACE)
        navigator.route(appUrls.loginUrl(), options)
    }

    private fun getMenuProgress(): MenuItem? = toolbarForNavigation()?.menu?.findItem(ViewIds.MENU_PROGRESS)

    private fun getMenuStartWorkout(): MenuItem? = toolbarForNavigation()?.menu?.findItem(ViewIds.MENU_START_WORKOUT)

    /**
     * Does nothing if no visit has completed or no workout id can be extracted from the current
     * location.
     */
    private fun onStartWorkoutClicked() {
        val location = currentLocation ?: return
        val workoutId = WorkoutLinks.workoutIdFrom(location) ?: return
        val options = VisitOptions(action = VisitAction.REPLACE)
        navigator.route(appUrls.workoutUrl(workoutId), options)
    }

    /**
     * Non-HTTP errors reach the Compose error screen with status code -1.
     */
    override fun createErrorView(error: VisitError): View {
        val statusCode =
            if (error is HttpError) {
                error.statusCode
            } else {
                logcat(LogPriority.WARN) { "TurboVisitError occurred, non HTTP error: $error" }
                UNKNOWN_ERROR_CODE
            }

        return ComposeView(requireContext()).apply {
            setContent {
                WebErrorScreen(
                    statusCode,
                )
            }
        }
    }

    /**
     * Also blanks the toolbar title on non-home pages that show the button.
     */
    private fun updateStartButtonVisibility(location: String) {
        val shouldShow = WorkoutLinks.shouldShowStartButton(location)
        logcat { "WebFragment updateStartButtonVisibility: location=$location, shouldShow=$shouldShow" }

        // Ensure menu is set up before trying to access it
        ensureMenuSetup()

        val menuItem = getMenuStartWorkout()
        if (menuItem != null) {
            menuItem.isVisible = shouldShow
            logcat { "WebFragment: Set menu_start_workout visible=$shouldShow" }
        } else {
            logcat { "WebFragment: menu_start_workout is NULL after ensureMenuSetup" }
        }

        // Update toolbar title visibility
        if (!isHomeScreen()) {
            updateToolbarTitle(shouldShow)
        }
    }

    /**
     * Unlike setupMenu, this also re-registers the click listener after inflating.
     */
    private fun ensureMenuSetup() {
        val toolbar = toolbarForNavigation()
        if (toolbar != null) {
            val menuExists = toolbar.menu.findItem(ViewIds.MENU_START_WORKOUT) != null
            if (!menuExists) {
                toolbar.inflateMenu(Menus.TOOLBAR_MENU)
                setupMenuClickListener()
                logcat { "WebFragment ensureMenuSetup: Menu inflated" }
            }
        }
    }

    /**
     * Nothing happens when hideTitle is false, so the title is never restored here.
     */
    private fun updateToolbarTitle(hideTitle: Boolean) {
        val toolbar = toolbarForNavigation()
        if (toolbar != null) {
            // An empty string blanks the title while the start button is visible. Otherwise the
            // page's title stays.
            if (hideTitle) {
                toolbar.title = ""
            }
        }
    }

/**
 * Check if current screen is home by looking at URL pattern.
 * Home screen URL pattern: /apps/123 (exactly, without sub-paths like /workouts, /plans, etc.)
 */
private fun isHomeScreen(): Boolean {
    // Regex is anchored at the end: "/apps/123" matches, but "/apps/123/", "/apps/123/plans" and
    // "/apps/123?x=1" do not.
    val location = currentLocation ?: return false

    // Home screen pattern: /apps/{id} with nothing after
    val pattern = Regex("/apps/\\d+$")
    val isHome = pattern.containsMatchIn(location)

    logcat { "WebFragment isHomeScreen: location=$location, isHome=$isHome" }
    return isHome
}

    /**
     * Guards run in order: home screen, then a rewarded grant without a subscription, then no
     * existing badge, then a toolbar present.
     */
    private fun addTimerToToolbar() {
        logcat { "WebFragment addTimerToToolbar: starting" }

        // Don't show timer if not on home screen
        if (!isHomeScreen()) {
            logcat { "WebFragment addTimerToToolbar: not home screen, skipping" }
            return
        }

        // Only show timer for a rewarded ad-free session without subscription
        val hasAdFreeSession = !AdFreeSession.isSubscribed() && AdFreeSession.hasRewardedGrant()
        if (!hasAdFreeSession) {
            logcat { "WebFragment addTimerToToolbar: no active ad-free session, skipping" }
            return
        }

        if (timerContainer != null) {
            logcat { "WebFragment addTimerToToolbar: timer already exists" }
            return
        }

        val toolbar = toolbarForNavigation()
        if (toolbar == null) {
            logcat { "WebFragment addTimerToToolbar: toolbar is null" }
            return
        }

        logcat { "WebFragment addTimerToToolbar: creating timer" }

        // Create timer badge
        timerContainer = LinearLayout(requireContext()).apply {
            // The padding gives 8dp at the start, 10dp at the end, and 6dp at the top and bottom.
            // A tap opens the remaining-time dialog.
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(requireContext(), Drawables.TIMER_BACKGROUND)
            val padding = dpToPx(6)
            val paddingHorizontal = dpToPx(8)
            setPadding(paddingHorizontal, padding, dpToPx(10), padding)
            setOnClickListener { showRemainingTimeDialog() }
        }

        // Clock icon
        val iconView = ImageView(requireContext()).apply {
            val iconSize = dpToPx(14)
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                marginEnd = dpToPx(4)
            }
            setImageResource(Drawables.TIMER_ICON)
            setColorFilter(ContextCompat.getColor(requireContext(), Colors.ON_BADGE))
        }

        // Time text
        timerText = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // Placeholder until the next updateTimerDisplay tick writes the real remaining time.
            text = "2h" // Default text
            setTextColor(ContextCompat.getColor(requireContext(), Colors.ON_BADGE))
            textSize = 13f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }

        timerContainer?.addView(iconView)
        timerContainer?.addView(timerText)

        // Add timer to the end of the toolbar
        val layoutParams = Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL,
        ).apply {
            marginEnd = dpToPx(16)
        }

        // Placed at the end of the toolbar, vertically centred, 16dp from the edge.
        toolbar.addView(timerContainer, layoutParams)

        // Reserve space at the end of the toolbar for the badge
        toolbar.setContentInsetEndWithActions(dpToPx(82))

        adjustToolbarTitleForBadge(true)

        logcat { "WebFragment addTimerToToolbar: timer created and added to toolbar" }
    }

    /**
     * Shrinks the title to 16sp while the badge is visible and restores the saved size otherwise;
     * in both cases it allows two wrapped lines.
     */
    private fun adjustToolbarTitleForBadge(badgeVisible: Boolean) {
        val toolbar = toolbarForNavigation() ?: return

        // Find the title TextView (not subtitle)
        val titleTextView = findTitleTextView(toolbar) ?: return

        if (badgeVisible) {
            // Reduce text size for badge
            if (originalTitleSize == null) {
                // textSize is in pixels, so dividing by scaledDensity gives sp: 60px at
                // scaledDensity 3 is saved as 20sp, the unit the float setter uses.
                originalTitleSize = titleTextView.textSize / resources.displayMetrics.scaledDensity
            }
            titleTextView.textSize = 16f
        } else {
            // Restore original size
            originalTitleSize?.let { titleTextView.textSize = it }
        }
        // Allow the title to wrap onto two lines
        titleTextView.maxLines = 2
        titleTextView.ellipsize = null // Don't use ellipsis, let it wrap
    }

    /**
     * Depth-first search for the first TextView whose text equals the toolbar title. The toolbar
     * is looked up again at every level of recursion.
     */
    private fun findTitleTextView(viewGroup: ViewGroup): TextView? {
        val toolbar = toolbarForNavigation() ?: return null

        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)

            // Check if this is a TextView containing our title
            if (child is TextView && child.text == toolbar.title) {
                return child
            }

            // Recursively search in ViewGroups
            if (child is ViewGroup) {
                val found = findTitleTextView(child)
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * Called after each visit, so the previous listener is removed first to keep only one
     * registered.
     */
    private fun configureToolbarTitleWrapping() {
        val toolbar = toolbarForNavigation() ?: return

        // Remove old listener if exists
        titleObserver?.let { toolbar.viewTreeObserver.removeOnGlobalLayoutListener(it) }

        // Create new listener
        titleObserver = android.view.ViewTreeObserver.OnGlobalLayoutListener {
            // Each layout pass posts the wrapping step rather than changing views inside the
            // layout callback.
            toolbar.post { applyTitleWrapping(toolbar) }
        }

        // Add listener
        toolbar.viewTreeObserver.addOnGlobalLayoutListener(titleObserver)

        // Apply once via post
        toolbar.post { applyTitleWrapping(toolbar) }
    }

    /**
     * Checks only the toolbar's direct children and stops at the first non-empty TextView matching
     * the title.
     */
    private fun applyTitleWrapping(toolbar: ViewGroup) {
        // Find and configure title TextView to wrap
        for (i in 0 until toolbar.childCount) {
            val child = toolbar.getChildAt(i)
            if (child is TextView && child.text?.isNotEmpty() == true) {
                // Check if this is the title TextView (not subtitle)
                if (child.text == (toolbar as? Toolbar)?.title) {
                    // Only update if needed
                    if (child.maxLines == 1 || child.ellipsize != null) {
                        child.isSingleLine = false
                        child.maxLines = 2
                        child.ellipsize = null

                        // Force wrap content to expand height
                        child.layoutParams.let {
                            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            child.layoutParams = it
                        }
                        // A zero minimum height with WRAP_CONTENT lets the toolbar grow for a
                        // two-line title.
                        toolbar.minimumHeight = 0
                        toolbar.layoutParams.let {
                            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            toolbar.layoutParams = it
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * Runs every second from the countdown loop; off the home screen it changes nothing.
     */
    internal fun updateTimerDisplay() {
        if (!isHomeScreen()) return

        val isSubscribed = AdFreeSession.isSubscribed()
        val hasRewarded = AdFreeSession.hasRewardedGrant()
        val rewardedUntil = AdFreeSession.rewardedUntil()
        val now = System.currentTimeMillis()

        logcat { "WebFragment Timer: isSubscribed=$isSubscribed, hasRewardedGrant=$hasRewarded, rewardedUntil=$rewardedUntil, now=$now, diff=${rewardedUntil - now}ms, timerContainer=${timerContainer != null}" }

        // A subscription or no grant hides the badge, removes the end inset and restores the title
        // size.
        if (isSubscribed || !hasRewarded) {
            timerContainer?.visibility = View.GONE
            toolbarForNavigation()?.setContentInsetEndWithActions(0)
            adjustToolbarTitleForBadge(false)
            return
        }

        val remaining = AdFreeSession.rewardedUntil() - now
        // Expiry is handled the same way, and AdFreeSession.clearExpired is also called.
        if (remaining <= 0) {
            timerContainer?.visibility = View.GONE
            toolbarForNavigation()?.setContentInsetEndWithActions(0)
            adjustToolbarTitleForBadge(false)
            AdFreeSession.clearExpired()
            return
        }

        // Create timer if it doesn't exist (fallback if it wasn't created on visit complete)
        if (timerContainer == null) {
            logcat { "WebFragment Timer: Creating timer lazily" }
            addTimerToToolbar()
        }

        // Show timer and update text
        timerContainer?.visibility = View.VISIBLE
        toolbarForNavigation()?.setContentInsetEndWithActions(dpToPx(82))
        adjustToolbarTitleForBadge(true)

        timerText?.text = formatRemainingTime(remaining)
        logcat { "WebFragment Timer: visible, remaining=${formatRemainingTime(remaining)}" }
    }

    /**
     * Truncates to whole minutes, then rounds hours up. For example, 90 min gives hours 1 and
     * extra 30, so "2h"; 120 min gives "2h"; 45 min gives "1h"; 29 min gives "29m"; and under a
     * minute gives "0m".
     */
    private fun formatRemainingTime(milliseconds: Long): String {
        val totalMinutes = milliseconds / (1000 * 60)
        val hours = (totalMinutes / 60).toInt()
        val additionalMinutes = (totalMinutes % 60).toInt()

        // Round up if there are additional minutes
        val displayHours = if (additionalMinutes > 0) hours + 1 else hours

        // Show hours if >= 60 minutes
        if (totalMinutes >= 60) {
            return "${displayHours}h"
        }

        // Show "1h" if >= 30 min (rounds to 1h)
        if (totalMinutes >= 30) {
            return "1h"
        }

        // Show minutes if < 30
        return "${totalMinutes.toInt()}m"
    }

    /**
     * repeatOnLifecycle stops the loop when the view drops below STARTED and restarts it on
     * return. The coroutine ends with the view lifecycle.
     */
    private fun startCountdownTimer() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    updateTimerDisplay()
                    delay(1000)
                }
            }
        }
    }

    /**
     * Shows the exact hours and minutes plus the end time of the grant. When remaining is zero or
     * less, the duration text is fixed at "1h 59m".
     */
    private fun showRemainingTimeDialog() {
        val rewardedUntil = AdFreeSession.rewardedUntil()
        val now = System.currentTimeMillis()
        val remaining = rewardedUntil - now

        // Calculate hours and minutes
        val totalMinutes = remaining / (1000 * 60)
        val hours = if (remaining > 0) (totalMinutes / 60).toInt() else 1
        val minutes = if (remaining > 0) (totalMinutes % 60).toInt() else 59
        val hoursText = if (hours > 0) "${hours}h ${minutes}m" else "${minutes}m"

        // Format end time
        val dateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        val endTime = dateFormat.format(Date(rewardedUntil))
        val endTimeText = getString(Strings.REMAINING_UNTIL, endTime)

        // Inflate custom dialog layout
        val dialogView = LayoutInflater.from(requireContext()).inflate(
            Layouts.REMAINING_TIME_DIALOG,
            null,
        )

        dialogView.findViewById<TextView>(ViewIds.TIMER_TEXT).text = hoursText
        dialogView.findViewById<TextView>(ViewIds.DIALOG_MESSAGE).text = endTimeText

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()

        // Set transparent background
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogView.findViewById<View>(ViewIds.DIALOG_CLOSE).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Truncates toward zero: 6dp at density 2.75 is 16.5, which becomes 16px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Only the top padding is replaced with 16dp; the other sides keep their values.
     */
    private fun addSpacingBelowHeader() {
        view?.findViewById<View>(R.id.fenlario_view)?.let { fenlarioView ->
            val topSpacing = dpToPx(16)
            fenlarioView.setPadding(
                fenlarioView.paddingLeft,
                topSpacing,
                fenlarioView.paddingRight,
                fenlarioView.paddingBottom,
            )
        }
    }

    /**
     * Removes the layout listener and detaches the badge from its parent. Nulling the badge fields
     * lets addTimerToToolbar build a fresh badge for the next view.
     */
    override fun onDestroyView() {
        // Clean up observers
        titleObserver?.let {
            toolbarForNavigation()?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        titleObserver = null

        super.onDestroyView()

        timerContainer?.let { container ->
            (container.parent as? ViewGroup)?.removeView(container)
        }
        timerContainer = null
        timerText = null
        interstitialAd = null
    }
}
