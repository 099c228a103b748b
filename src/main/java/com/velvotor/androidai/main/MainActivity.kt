/*
 * Hosts the main screen: it checks WebView, initializes Fenlario, inflates the main layout and
 * wires a navigation host, a bottom Compose area, a tab bar and a banner ad container. The view
 * model drives it through two LiveData streams: state decides whether tabs show, and url is routed
 * through the current navigator. Banner ads follow a chain: initializeSdkWithConsent asks the
 * application to set up ads, setupBannerAd builds and loads a view after a delay, and onAdLoaded
 * attaches it through showBannerAd. PremiumManager's ad-free flag is checked at each step, and its
 * listener tears the banner down or rebuilds it. The destination listener in showTabs records
 * currentLocation, which keeps the banner hidden on play pages and gives the navigation-bar inset
 * to whichever bottom view is showing.
 */
package com.velvotor.androidai.main

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.navigation.findNavController
import com.velvotor.androidai.JumpstartApplication
import com.velvotor.androidai.R
import com.velvotor.androidai.http.models.NavigationTabData
import com.velvotor.androidai.purchases.PaywallManager
import com.velvotor.androidai.purchases.PaywallManagerImpl
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import dev.fenlario.navigation.navigator.NavigatorConfiguration
import dev.fenlario.navigation.util.applyDefaultImeWindowInsets
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import logcat.LogPriority
import logcat.logcat
import ads.loyal.AdEventListener
import ads.sdk.AdsSdk
import ads.sdk.AdMobBannerView
import config.AppUrls
import app.fenlario.AppInitializer
import navbar.BottomNavBar
import theme.AppTheme
import util.NotificationPermissions
import util.PremiumManager
import util.WebViewChecker

/**
 * Implements AdEventListener so the banner view created in setupBannerAd reports load results back
 * to this activity.
 */
class MainActivity : BaseMainActivity(), AdEventListener {
    /**
     * Called once in onCreate. A failure that WebViewChecker classes as a WebView error sends the
     * user to WebViewErrorActivity, and any other exception propagates.
     */
    @Inject
    lateinit var fenlarioInitializer: AppInitializer

    /**
     * Its startUrl is the start location of the single "main" navigator.
     */
    @Inject
    lateinit var appUrls: AppUrls

    /**
     * Only a PaywallManagerImpl gets this activity attached in onCreate and detached in onDestroy.
     * Other implementations are never touched here.
     */
    @Inject
    lateinit var paywallManager: PaywallManager

    /**
     * Its state and url LiveData are observed in onCreate, and notification extras are passed to
     * its onNotification.
     */
    private val viewModel: JumpstartViewModel by viewModels()

    private var analytics: FirebaseAnalytics? = null
    /**
     * Null until setupBannerAd builds a view. It is reset to null when the user becomes ad-free or
     * the activity is destroyed, and while it is null showBannerAd and the delayed retry do
     * nothing.
     */
    private var bannerAd: AdMobBannerView? = null
    /**
     * Assigned in onCreate only after both WebView checks pass, so it stays unset on the
     * early-return paths.
     */
    private lateinit var bannerContainer: FrameLayout
    /**
     * Set by the ad-initialization callback. Once it is true, initializeSdkWithConsent returns
     * early, so this instance never starts the consent flow twice.
     */
    private val consentHandled = AtomicBoolean(false)
    /**
     * Last location argument seen by the destination listener in showTabs, which is the only place
     * that writes it. It stays empty until that listener fires, so before any ShowTabs state
     * arrives showBannerAd treats the screen as not a play page.
     */
    private var currentLocation = ""

    /**
     * Registered with PremiumManager in onCreate and removed in onDestroy. It runs its body on the
     * UI thread because it touches views. true collapses the container and destroys the banner;
     * false builds a fresh banner, but only when the consent manager allows ad requests.
     */
    private val adFreeListener: (Boolean) -> Unit = { isAdFree ->
        runOnUiThread {
            if (isAdFree) {
                // User has subscribed - hide and destroy ad
                bannerContainer.visibility = View.GONE
                // GONE together with height 0 keeps the container from reserving space.
                // showBannerAd later restores WRAP_CONTENT.
                bannerContainer.layoutParams.height = 0
                bannerAd?.let { ad ->
                    try {
                        Log.d("MainActivity", "Destroying AdMob banner ad after subscription")
                        // Errors from destroy are logged and swallowed, so the container is still
                        // cleared and bannerAd is still reset.
                        ad.destroy()
                    } catch (e: Exception) {
                        Log.e("MainActivity", "Error destroying AdMob banner ad", e)
                    }
                }
                bannerContainer.removeAllViews()
                bannerAd = null
                logcat { "Hiding and destroying banner ad - user subscribed" }
            } else {
                // User is not ad-free - set up a new banner ad
                if (AdsSdk.getInstance().getConsentManager(this).canRequestAds()) {
                    // Ensure container is ready
                    bannerContainer = findViewById<FrameLayout>(R.id.banner_container)
                    // The container stays hidden until onAdLoaded calls showBannerAd.
                    bannerContainer.visibility = View.GONE

                    // setupBannerAd removes any existing child first, so a repeated false callback
                    // replaces the banner view instead of stacking a second one.
                    setupBannerAd()
                }
            }
        }
    }

    /**
     * Order matters. The splash screen is installed before super.onCreate, and the WebView check
     * runs before Fenlario is initialized. On either early return bannerContainer stays unset,
     * which onDestroy tolerates because bannerAd is still null then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Check if WebView is actually available on this device
        if (!WebViewChecker.isWebViewAvailable(this)) {
            Log.e("MainActivity", "WebView is not available on this device")
            // finish followed by return skips the rest of setup, so this instance registers no
            // observers, no ad-free listener and no ads.
            startActivity(Intent(this, WebViewErrorActivity::class.java))
            finish()
            return
        }

        // Initialize Fenlario with error handling
        try {
            this.fenlarioInitializer.initialize()
        } catch (e: Exception) {
            // Only errors that WebViewChecker recognizes get the error screen. Everything else is
            // rethrown out of onCreate.
            if (WebViewChecker.isWebViewError(e)) {
                Log.e("MainActivity", "WebView initialization failed", e)
                startActivity(Intent(this, WebViewErrorActivity::class.java))
                finish()
                return
            } else {
                // Re-throw if it's not a WebView error
                throw e
            }
        }
        
        (paywallManager as? PaywallManagerImpl)?.attachActivity(this)
        // Content draws behind the system bars, so bottom padding for the navigation bar comes
        // from the inset listeners installed in showTabs.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.main)
        val navHostView = findViewById<View>(R.id.nav_host)
        navHostView.applyDefaultImeWindowInsets()

        analytics = Firebase.analytics
        // Fills the R.id.compose view with AppBottomContent. This view is separate from the
        // R.id.tabs view that showTabs manages.
        setupComposeContent()

        // MainCommand decides whether the tabs view is shown, via showTabs, or hidden, via
        // hideTabs.
        viewModel.state.observe(this) {
            // Each ShowTabs emission calls showTabs again, which adds another destination listener
            // and resets the tab content.
            handleTabsState(it)
        }

        viewModel.url.observe(this) {
            // A null url is ignored. A non-null one goes to navigateToRoute.
            navigateToRoute(it ?: return@observe)
        }

        // Register listener before initializing the SDK
        PremiumManager.addAdFreeListener(adFreeListener)
        
        // Initialize bannerContainer before setupBannerAd() is called
        bannerContainer = findViewById<FrameLayout>(R.id.banner_container)
        bannerContainer.visibility = View.GONE // Start hidden
        bannerContainer.layoutParams.height = 0 // Collapsed initially
        
        // Runs after bannerContainer is assigned, because the consent callback can lead to
        // setupBannerAd, which reads the container.
        initializeSdkWithConsent()
        // On Android 13 and later this may show a rationale snackbar or launch the system
        // permission prompt.
        requestNotificationPermission()
    }

    /**
     * Declares one navigator named "main", hosted in R.id.nav_host and starting at
     * appUrls.startUrl. navigateToRoute later routes through whichever navigator the delegate
     * reports as current.
     */
    override fun navigatorConfigurations() =
        listOf(
            NavigatorConfiguration(
                name = "main",
                startLocation = this.appUrls.startUrl,
                navigatorHostId = R.id.nav_host
            )
        )

    /**
     * Unregisters the ad-free listener so PremiumManager stops calling into this activity,
     * detaches the paywall and destroys any banner. If bannerAd is null, the lateinit
     * bannerContainer is never read.
     */
    override fun onDestroy() {
        super.onDestroy()
        PremiumManager.removeAdFreeListener(adFreeListener)
        (paywallManager as? PaywallManagerImpl)?.detachActivity()
        
        // Destroy AdMob ad to free resources
        bannerAd?.let { ad ->
            try {
                Log.d("MainActivity", "Destroying AdMob banner ad")
                ad.destroy()
                // removeView sits inside the try, so a failing destroy skips it but still reaches
                // the reset below.
                bannerContainer.removeView(ad)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error destroying AdMob banner ad view", e)
            }
        }
        // After this reset, a retry already posted by onAdFailed finds no banner and loads
        // nothing.
        bannerAd = null
    }

    /**
     * This callback and the next three only log. All visibility changes happen in onAdLoaded and
     * onAdFailed.
     */
    override fun onAdClicked() {
        // Ad clicked event handler for banner ads
        Log.d("MainActivity", "Banner ad clicked")
    }

    override fun onAdDisplayed() {
        // Ad displayed event handler for banner ads
        Log.d("MainActivity", "Banner ad displayed")
    }

    override fun onAdExpanded() {
        // Ad expanded event handler for banner ads
        Log.d("MainActivity", "Banner ad expanded")
    }

    override fun onAdCollapsed() {
        // Ad collapsed event handler for banner ads
        Log.d("MainActivity", "Banner ad collapsed")
    }

    /**
     * Ignored for ad-free users. Otherwise it collapses the container and schedules one reload of
     * the same view after 60000 ms, so each further failure schedules another: a failure at 0 s
     * retries at 60 s, and if that also fails, at 120 s.
     */
    override fun onAdFailed(error: String) {
        // Ad failed to load event handler
        Log.e("MainActivity", "Banner ad load failed: $error")
        
        // Check if user is ad-free - if so, don't show any error messages
        if (PremiumManager.isAdFree()) {
            Log.d("MainActivity", "User is ad-free, ignoring ad load failure")
            return
        }
        
        // Hide container after failed ad load
        runOnUiThread {
            bannerContainer.visibility = View.GONE
            bannerContainer.layoutParams.height = 0
        }
        
        // Retry after delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Ad-free state is read again when the retry fires, because the user may have
            // subscribed during the minute.
            if (!PremiumManager.isAdFree()) {
                Log.d("MainActivity", "Retrying banner ad load...")
                bannerAd?.fetchDemandAndLoad()
            }
        }, 60000L) // 1 minute delay
    }

    /**
     * Every successful load goes to showBannerAd, which still declines on play pages and for
     * ad-free users.
     */
    override fun onAdLoaded() {
        // Ad loaded successfully event handler
        Log.d("MainActivity", "Banner ad loaded successfully")
        
        runOnUiThread {
            showBannerAd()
        }
        
        // Don't reload automatically or schedule retries
    }

    private fun setupComposeContent() {
        val composeView = findViewById<ComposeView>(R.id.compose)
        composeView.setContent {
            AppBottomContent()
        }
    }

    /**
     * Checks ad-free first, then consentHandled, before asking the application to initialize ads.
     * The callback marks consent as handled whether initialization succeeds or fails. On success,
     * and only if requests are allowed, it waits 3000 ms before calling showBannerAfterDelay.
     */
    private fun initializeSdkWithConsent() {
        if (PremiumManager.isAdFree()) {
            Log.d("MainActivity", "User is ad-free, skipping consent flow")
            return
        }
        
        if (consentHandled.get()) {
            Log.d("MainActivity", "Consent already handled")
            return
        }
        
        Log.d("MainActivity", "Initializing SDK with consent...")
        
        (application as? JumpstartApplication)?.initializeAds(this) { success ->
            consentHandled.set(true)
            
            if (success) {
                Log.d("MainActivity", "SDK initialized successfully, setting up banner ad")
                // Consent is checked again here, because a successful initialization alone does
                // not mean ads may be requested.
                if (AdsSdk.getInstance().getConsentManager(this).canRequestAds()) {
                    // Delay banner setup to give the SDK time to load
                    Handler(Looper.getMainLooper()).postDelayed({
                        showBannerAfterDelay()
                    }, 3000) // 3 second delay
                } else {
                    Log.d("MainActivity", "Cannot request ads - consent not obtained")
                }
            } else {
                Log.d("MainActivity", "SDK initialization failed or user is ad-free")
            }
        }
    }
    
    /**
     * Re-checks ad-free, because the user may have subscribed during the 3 second wait.
     */
    private fun showBannerAfterDelay() {
        if (!PremiumManager.isAdFree()) {
            setupBannerAd()
        }
    }

    /**
     * Builds a new banner view and starts loading it. The view is not attached here; it is added
     * to the container only in showBannerAd after onAdLoaded. Exceptions are logged and not
     * rethrown.
     */
    private fun setupBannerAd() {
        Log.d("MainActivity", "Setting up AdMob banner ad")
        
        try {
            bannerContainer.visibility = View.GONE // Start with it hidden until ad loads
            bannerContainer.layoutParams.height = 0 // Start with collapsed height until ad loads
            // Removes an older banner view so that at most one is attached.
            bannerContainer.removeAllViews()
            
            bannerAd = AdMobBannerView(this).apply {
                setAdUnitId(AD_UNIT_ID)
                setPrebidConfigId("loyal-banner")
                setBannerSize(AdMobBannerView.BANNER_320x50)
                // Routes load events back to this activity's AdEventListener methods.
                setAdEventListener(this@MainActivity)
                setBackgroundColor(Color.TRANSPARENT)
            }
            
            bannerAd?.fetchDemandAndLoad()
        } catch (e: Exception) {
            Log.e("MainActivity", "Error setting up AdMob banner ad", e)
        }
    }

    /**
     * Attaches the loaded banner unless the user is ad-free or the location contains "/play". For
     * example, "/games/play/7" counts as a play page and "/home" does not.
     */
    private fun showBannerAd() {
        val isPlayPage = currentLocation.contains("/play")

        if (!PremiumManager.isAdFree() && !isPlayPage) {
            bannerAd?.let { ad ->
                // Clear any existing views to ensure only one ad is showing
                bannerContainer.removeAllViews()
                // Wrapping the size and centering keep the fixed 320x50 banner in the middle of a
                // wider container.
                val params = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                bannerContainer.addView(ad, params)
                // Restores the height that the other paths collapse to 0.
                bannerContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                bannerContainer.visibility = View.VISIBLE
                Log.d("MainActivity", "AdMob banner ad view added and shown")
            }
        } else {
            Log.d("MainActivity", "Not showing banner: ad-free=${PremiumManager.isAdFree()}, isPlayScreen=$isPlayPage")
        }
    }

    /**
     * Hides only the tabs view. Destination listeners added by earlier showTabs calls stay
     * registered.
     */
    private fun hideTabs() {
        val composeView = findViewById<ComposeView>(R.id.tabs)
        composeView.visibility = View.GONE
    }

    /**
     * Shows the tabs view and adds a destination listener that tracks the location, toggles the
     * banner and the tabs, and routes the navigation-bar inset. It then renders BottomNavBar
     * whenever at least two tabs exist.
     */
    private fun showTabs(tabs: LiveData<List<NavigationTabData>>) {
        val composeView = findViewById<ComposeView>(R.id.tabs)
        composeView.visibility = View.VISIBLE
        
        // Local flow that feeds the Compose content below. Each showTabs call gets its own.
        val location = MutableStateFlow("")

        // Observe navigation changes to filter tabs
        logcat { "Adding destination changed listener" }
        val navController = delegate.activity.findNavController(R.id.nav_host)
        navController.addOnDestinationChangedListener { controller, _, arguments ->
            val newLocation = arguments?.getString("location", "") ?: ""
            logcat { "Navigating to new location: $newLocation" }
            location.value = newLocation
            currentLocation = newLocation
            
            // Check if we are on the play screen
            val isPlayPage = newLocation.contains("/play")
            
            // Only visibility changes here. The container can turn VISIBLE while its height is
            // still 0 before a load, so nothing appears until showBannerAd sets WRAP_CONTENT.
            if (isPlayPage) {
                bannerContainer.visibility = View.GONE
            } else if (!PremiumManager.isAdFree() && bannerAd != null) {
                // Not on play page and not ad-free - show the ad
                bannerContainer.visibility = View.VISIBLE
            }

            // A page is a detail page when its parsed path matches no tab path. With tab paths
            // /home and /settings, the location "/home?x=1" parses to /home and is a root page,
            // while "/home/item/3" is a detail page. Null or empty tabs make every page a detail
            // page.
            val isDetailPage = tabs.value.orEmpty().none { Uri.parse(newLocation).path == it.path }
            logcat { "Is detail page: $isDetailPage" }

            val navHostView = findViewById<View>(R.id.nav_host)
            // At most one bottom view takes the navigation-bar inset: the banner on detail pages
            // where it is visible, the nav host on other detail pages, and neither on root pages,
            // where the tabs handle it.
            if (isDetailPage) {
                // Hide tabs on detail pages
                composeView.visibility = View.GONE
                
                // Only show nav spacer if banner is actually visible (not on play page)
                val isBannerVisible = bannerContainer.visibility == View.VISIBLE && !isPlayPage
                
                if (isBannerVisible) {
                    // If banner is visible, apply insets to banner container and remove padding from navHostView
                    ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                        val navBarPadding = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            navBarPadding.bottom,
                        )
                        insets
                    }
                    // Makes the new listener run now instead of waiting for the next inset pass.
                    bannerContainer.requestApplyInsets()
                    
                    // Remove padding from navHostView since banner handles it
                    ViewCompat.setOnApplyWindowInsetsListener(navHostView) { view, insets ->
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            0,
                        )
                        insets
                    }
                    // Padding is also cleared directly here, because no inset request follows for
                    // the nav host in this branch.
                    navHostView.setPadding(
                        navHostView.paddingLeft,
                        navHostView.paddingTop,
                        navHostView.paddingRight,
                        0,
                    )
                } else {
                    // If banner is not visible, apply insets to navHostView
                    ViewCompat.setOnApplyWindowInsetsListener(navHostView) { view, insets ->
                        val navBarPadding = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            navBarPadding.bottom,
                        )
                        insets
                    }
                    // Applies the nav host's new listener immediately.
                    navHostView.requestApplyInsets()
                    
                    // Remove padding from banner container since it's not visible
                    ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                        view.setPadding(
                            view.paddingLeft,
                            view.paddingTop,
                            view.paddingRight,
                            0,
                        )
                        insets
                    }
                    // The container is zeroed directly because no inset request follows for it in
                    // this branch.
                    bannerContainer.setPadding(
                        bannerContainer.paddingLeft,
                        bannerContainer.paddingTop,
                        bannerContainer.paddingRight,
                        0,
                    )
                }
            } else {
                // Show tabs on root pages
                composeView.visibility = View.VISIBLE
                
                // Remove padding from navHostView since tabs handle it
                ViewCompat.setOnApplyWindowInsetsListener(navHostView) { view, insets ->
                    view.setPadding(
                        view.paddingLeft,
                        view.paddingTop,
                        view.paddingRight,
                        0,
                    )
                    insets
                }
                // Cleared directly as well as in the listener, so the tabs, not the nav host, own
                // the bottom space immediately.
                navHostView.setPadding(
                    navHostView.paddingLeft,
                    navHostView.paddingTop,
                    navHostView.paddingRight,
                    0,
                )
                
                // Remove padding from banner container since tabs handle it
                ViewCompat.setOnApplyWindowInsetsListener(bannerContainer) { view, insets ->
                    view.setPadding(
                        view.paddingLeft,
                        view.paddingTop,
                        view.paddingRight,
                        0, // Tabs handle padding
                    )
                    insets
                }
                bannerContainer.setPadding(
                    bannerContainer.paddingLeft,
                    bannerContainer.paddingTop,
                    bannerContainer.paddingRight,
                    0, // Tabs handle padding
                )
            }
        }

        // Reading the LiveData and the flow as Compose state recomposes the bar whenever the tab
        // list or the destination changes.
        composeView.setContent {
            val availableTabs by tabs.observeAsState()
            val currentLocation by location.collectAsState()

            // Only show tabs if more than one (dynamic)
            availableTabs?.let { tabs ->
                if (tabs.size > 1) {
                    // With zero or one tab the view stays visible but renders nothing.
                    AppTheme {
                        tabs.logcat { "BottomNav: Rendering" }
                        BottomNavBar(location = currentLocation, tabs = tabs, navigator = delegate)
                    }
                }
            }
        }
    }

    /**
     * ShowTabs hands its tab LiveData to showTabs, and Idle hides the tabs view.
     */
    private fun handleTabsState(command: MainCommand) {
        when (command) {
            is MainCommand.ShowTabs -> showTabs(command.tabs)
            is MainCommand.Idle -> hideTabs()
        }
    }

    /**
     * With no current navigator the url is dropped after a warning.
     */
    private fun navigateToRoute(url: String) {
        if (this.delegate.currentNavigator != null) {
            this.delegate.currentNavigator?.route(url)
        } else {
            logcat(LogPriority.WARN) { "Current navigator is null, cannot navigate. " }
        }
    }

    /**
     * setIntent makes later onStart calls read this intent, so its notification extras are
     * forwarded again whenever the activity restarts.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Set the new intent
        setIntent(intent)

        // Handle notification data from this new intent
        handleNotificationIntent(intent)
    }

    /**
     * Runs on every start, including returns from the background, so the current intent's
     * notification extras reach onNotification each time.
     */
    override fun onStart() {
        super.onStart()
        handleNotificationIntent(this.intent)
    }

    /**
     * Passes the URL and message ID of a notification intent to the view model
     * when both are present.
     */
    private fun handleNotificationIntent(intent: Intent?) {
        // Both extras must be non-empty. If url is set but google.message_id is missing, messageId
        // falls back to "" and nothing is forwarded.
        val url = intent?.getStringExtra("url") ?: ""
        val messageId = intent?.getStringExtra("google.message_id") ?: ""

        logcat { "URL from Notification: $url ($messageId)" }

        if (url.isNotEmpty() && messageId.isNotEmpty()) {
            this.viewModel.onNotification(messageId, url)
        } else {
            logcat { "Url or messageId is empty. Not setting latest notification data. Url: $url, messageId: $messageId" }
        }
    }

    /**
     * Registered in a property initializer, so the launcher exists before onCreate runs. A denial
     * shows the snackbar that leads to the app settings.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            logcat { "Permission has been granted." }
        } else {
            logcat { "Permission has been denied." }
            showPermissionSnackbar()
        }
    }

    /**
     * Anchored to R.id.root. Its action opens this app's system details page.
     */
    private fun showPermissionSnackbar() {
        val rootView = findViewById<View>(R.id.root)

        Snackbar.make(
            rootView,
            R.string.permission_message,
            Snackbar.LENGTH_LONG
        ).setAction(R.string.open_settings) { view -> openAppSettings(view) }.show()
    }

    private fun openAppSettings(view: View) {
        // NEW_TASK together with a package URI for this app opens its page in the system settings.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri = Uri.fromParts("package", packageName, null)
        intent.setData(uri)
        startActivity(intent)
    }

    private fun requestNotificationPermission() {
        checkNotificationPermission()
    }

    /**
     * Does nothing below Android 13, since POST_NOTIFICATIONS is a runtime permission only from
     * that release. If it is already granted, it logs; if a rationale is due, it shows the
     * settings snackbar; otherwise it launches the system prompt.
     */
    private fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                NotificationPermissions.hasPermission(this) -> {
                    logcat { "App has POST_NOTIFICATIONS enabled!" }
                }

                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    showPermissionSnackbar()
                }

                else -> {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }
}
