/*
 * Sets up the Fenlario web navigation layer for the app. initialize first loads the path
 * configuration and then registers the fragment destinations, the bridge components, the route
 * decision handlers and the global config. Each bridge component name is tied to a factory.
 * Components that need no app services use constructor references, while the rest use private make
 * functions that pass in the services injected into this class. The rewarded ad component gets a
 * lambda, so its consent manager is looked up from AdsSdk only when that lambda runs.
 */
package app.fenlario

import app.ads.LoyalAdsManager

import ads.mrec.FormComponent
import ads.mrec.MenuButtonComponent
import ads.mrec.MrecAdComponent
import ads.mrec.NotificationBadgeComponent
import ads.mrec.NotificationTokenComponent
import ads.mrec.PurchaseComponent
import ads.mrec.RewardedAdComponent
import ads.mrec.SignOutComponent
import ads.mrec.VersionComponent
import ads.mrec.VideoPlayerComponent

import coroutines.AppDispatchers

import notifications.JumpstartNotificationManager

import android.content.Context

import config.AppUrls
import web.CookieManagerDelegate

import com.velvotor.androidai.features.web.WebBottomSheetFragment
import com.velvotor.androidai.features.web.WebFragment
import com.velvotor.androidai.features.web.WebHomeFragment
import com.velvotor.androidai.features.web.WebModalFragment
import com.velvotor.androidai.routing.ResetAppFragment

import com.velvotor.androidai.purchases.PaywallManager

import data.UserRepository

import dev.fenlario.core.bridge.BridgeComponentFactory
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.KotlinXJsonConverter
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.config.PathConfiguration
import dev.fenlario.navigation.config.registerBridgeComponents
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.config.registerFragmentDestinations
import dev.fenlario.navigation.config.registerRouteDecisionHandlers
import dev.fenlario.navigation.config.setDefaultFragmentDestination
import dev.fenlario.navigation.routing.AppNavigationRouteDecisionHandler
import dev.fenlario.navigation.routing.BrowserTabRouteDecisionHandler

import ads.loyal.ConsentManager
import ads.sdk.AdsSdk

/**
 * Relative asset path of the bundled path configuration, passed as assetFilePath alongside the
 * remote URL from appUrls.
 */
private const val CONFIGURATION_LOCATION = "json/configuration.json"

/**
 * Configures Fenlario once at startup: path configuration, fragment destinations, bridge
 * components, routing and global config.
 */
class FenlarioSetup(
    private val context: Context,
    private val dispatchers: AppDispatchers,
    private val appUrls: AppUrls,
    private val userRepository: UserRepository,
    private val notificationManager: JumpstartNotificationManager,
    private val cookieManagerDelegate: CookieManagerDelegate,
    private val paywallManager: PaywallManager,
    private val loyalAdsManager: LoyalAdsManager,
) : AppInitializer {

    /**
     * Builds the request headers from the stored cookies. If cookieHeader returns an empty string,
     * no headers are sent; otherwise the map holds one Cookie entry, e.g. "session=abc" becomes
     * {"Cookie": "session=abc"}.
     */
    override fun loadPathConfiguration() {
        val cookieValue = cookieManagerDelegate.cookieHeader()

        // Send the stored cookies with the remote path configuration request
        val headers = when (cookieValue.isNotEmpty()) {
            true -> mapOf("Cookie" to cookieValue)
            false -> emptyMap()
        }

        // Passes both the bundled asset path and the remote URL; the cookie headers apply only to
        // the options of this load call.
        Fenlario.loadPathConfiguration(
            context = context,
            location = PathConfiguration.Location(
                assetFilePath = CONFIGURATION_LOCATION,
                remoteFileUrl = appUrls.pathConfigurationUrl(),
            ),
            options = PathConfiguration.LoaderOptions(
                customHeaders = headers,
            ),
        )
    }

    /**
     * Path configuration is requested before any destinations or components are registered, so
     * this order must stay when adding new steps.
     */
    override fun initialize() {
        loadPathConfiguration()

        // WebFragment is the fallback destination and is also listed again among the registered
        // destinations below.
        Fenlario.setDefaultFragmentDestination(WebFragment::class)
        Fenlario.registerFragmentDestinations(
            WebFragment::class,
            WebHomeFragment::class,
            WebModalFragment::class,
            WebBottomSheetFragment::class,
            ResetAppFragment::class,
        )
        // Each string is the component name the web content refers to. Constructor references fit
        // components needing only the name and delegate, while make functions add injected
        // services.
        Fenlario.registerBridgeComponents(
            BridgeComponentFactory("menu-button", ::MenuButtonComponent),
            BridgeComponentFactory("form", ::FormComponent),
            BridgeComponentFactory("video-player", ::makeVideoPlayer),
            BridgeComponentFactory("notification-token", ::makeNotificationToken),
            BridgeComponentFactory("notification-badge", ::makeNotificationBadge),
            BridgeComponentFactory("sign-out", ::makeSignOut),
            BridgeComponentFactory("purchase", ::makePurchase),
            BridgeComponentFactory("version", ::VersionComponent),
            BridgeComponentFactory("rewarded-ad", ::makeRewardedAd),
            BridgeComponentFactory("mrec-ad", ::MrecAdComponent),
        )
        // Handlers are passed in this order: in-app navigation first, then browser tab.
        Fenlario.registerRouteDecisionHandlers(
            AppNavigationRouteDecisionHandler(),
            BrowserTabRouteDecisionHandler(),
        )
        // Turns off both debug logging and WebView debugging, and sets JSON conversion to use the
        // kotlinx converter.
        Fenlario.config.apply {
            debugLoggingEnabled = false
            webViewDebuggingEnabled = false
            jsonConverter = KotlinXJsonConverter()
        }
    }

    /**
     * Gives the video player the loyal ads manager alongside the name and delegate.
     */
    private fun makeVideoPlayer(name: String, delegate: BridgeDelegate<FenlarioDestination>): VideoPlayerComponent {
        return VideoPlayerComponent(name, delegate, loyalAdsManager)
    }

    /**
     * Token and badge components share the same notification manager, and only the token component
     * also receives the dispatchers.
     */
    private fun makeNotificationToken(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>,
    ): NotificationTokenComponent {
        return NotificationTokenComponent(name, delegate, notificationManager, dispatchers)
    }

    private fun makeNotificationBadge(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>,
    ): NotificationBadgeComponent {
        return NotificationBadgeComponent(name, delegate, notificationManager)
    }

    /**
     * Named arguments keep the user repository, URLs and dispatchers matched to their
     * SignOutComponent parameters.
     */
    private fun makeSignOut(name: String, delegate: BridgeDelegate<FenlarioDestination>): SignOutComponent {
        return SignOutComponent(
            name = name,
            delegate = delegate,
            userRepository = userRepository,
            appUrls = appUrls,
            dispatchers = dispatchers,
        )
    }

    private fun makePurchase(name: String, delegate: BridgeDelegate<FenlarioDestination>): PurchaseComponent {
        return PurchaseComponent(name, delegate, paywallManager, dispatchers)
    }

    private fun makeRewardedAd(name: String, delegate: BridgeDelegate<FenlarioDestination>): RewardedAdComponent {
        // The trailing lambda is a provider. consentManager runs each time the component invokes
        // it, not when the factory is created.
        return RewardedAdComponent(
            name,
            delegate,
            dispatchers,
        ) { consentManager() }
    }

    /**
     * Makes no cache here, so each call asks the AdsSdk singleton again using the stored context.
     */
    private fun consentManager(): ConsentManager {
        return AdsSdk.getInstance().getConsentManager(context)
    }
}
