package ads.mrec

import ads.loyal.LoyalMrecAdView
import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject
import util.PremiumManager

/**
 * Fenlario bridge component for MREC (Medium Rectangle) ads displayed in WebView content.
 *
 * Events:
 * - connect: Initial handshake from web, replies with enabled status
 * - show: Show and load the MREC ad
 * - hide: Hide the MREC ad
 *
 * Replies:
 * - connect (on receive): { enabled: Boolean }
 * - adLoaded: { reason: String }
 * - adFailed: { reason: String }
 * - adHidden: { reason: String }
 *
 * NOTE: On connect the ad is attached and starts loading unless the user is ad-free;
 * the container becomes visible once the ad has loaded.
 */
class MrecAdComponent(
    name: String,
    private val bridgeDelegate: BridgeDelegate<FenlarioDestination>
) : BridgeComponent<FenlarioDestination>(name, bridgeDelegate), LoyalMrecAdView.AdEventListener {

    private var adView: LoyalMrecAdView? = null
    private var adContainer: android.widget.FrameLayout? = null
    private var lastMessage: Message? = null
    private var adLoaded = false
    private var observerRegistered = false
    private var shownBeforePause = false

    // WebView reference and initial ad position for scroll tracking
    private var webView: WebView? = null
    /**
     * This holds the container top in content-view pixels with the page unscrolled;
     * updateAdPosition subtracts the WebView's scrollY from it.
     */
    private var adTop: Int = 0

    // Scroll callback that repositions the ad when the WebView scrolls
    private var scrollListener: ((View) -> Unit)? = null
    /**
     * This is the WebView whose scroll listener detachScrollListener must clear.
     */
    private var scrollWebView: WebView? = null

    // The scale factor used in setupElementAd for scroll repositioning
    private var webScale: Float = 1.0f

    // Retry logic for DOM element position
    private var retryCount = 0
    private val maxRetries = 5

    // Minimum height in CSS pixels reserved for the ad in the web layout
    private val adHeight = 245

    @Serializable
    @SerialName("com.example.app.components.MRECAdComponent.ConnectResponseData")
    data class ConnectResponseData(val enabled: Boolean)

    @Serializable
    @SerialName("com.example.app.components.MRECAdComponent.AdStatusData")
    data class AdStatusData(val reason: String)

    /**
     * Registration happens on every message but runs only until it succeeds once.
     */
    override fun onReceive(message: Message) {
        // Register lifecycle observer on first message (when fragment is available)
        registerLifecycle()

        Log.d("MRECAdComponent", "Received message: ${message.event}")
        lastMessage = message

        when (message.event) {
            "connect" -> handleConnect(message)
            "show" -> handleShow(message)
            "hide" -> handleHide()
            else -> Log.w("MRECAdComponent", "Unknown event: ${message.event}")
        }
    }

    private fun handleConnect(message: Message) {
        Log.d("MRECAdComponent", "MREC ad component connected")

        // Reply with ad-free status
        val isAdFree = PremiumManager.isAdFree()
        val enabled = !isAdFree

        Log.d("MRECAdComponent", "Replying to connect with enabled=$enabled, messageId=${message.id}")
        // The enabled status is replied before any ad work starts, so the page gets it whatever
        // the ad load does later.
        replyTo(message.event, ConnectResponseData(enabled = enabled))

        // Attach the ad and start loading it
        if (!isAdFree) {
            getHostFragment().activity?.runOnUiThread { postAttachAd() }
        }
    }

    private fun handleHide() {
        Log.d("MRECAdComponent", "Hide MREC ad requested")

        getHostFragment().activity?.runOnUiThread { hideContainer() }

        // The reply is sent right away, before the UI thread hides anything, and is sent even when
        // no container exists.
        replyTo("adHidden", AdStatusData(reason = "requested"))
    }

    private fun handleShow(message: Message) {
        Log.d("MRECAdComponent", "Show MREC ad requested")

        // Check if user is ad-free before showing
        if (PremiumManager.isAdFree()) {
            Log.d("MRECAdComponent", "User is ad-free, not showing MREC ad")
            // Ad-free users get adHidden, and no ad view is created.
            replyTo("adHidden", AdStatusData(reason = "ad_free"))
            return
        }

        getHostFragment().activity?.runOnUiThread { showAdOnUi() }
    }

    private fun hideContainer() {
        adContainer?.visibility = View.GONE
    }

    /**
     * Hides the ad space in web layout (hides the container and sets min-height to 0).
     * Uses JavaScript to modify the mrec-ad-container element.
     */
    private fun hideAdSpaceInWeb(webView: WebView?) {
        webView ?: return

        val js = """
            (function() {
                var container = document.getElementById('mrec-ad-container');
                if (container) {
                    container.style.display = 'none';
                    container.style.minHeight = '0';
                }
            })();
        """.trimIndent()

        webView.evaluateJavascript(js, null)
        Log.d("MRECAdComponent", "Ad space hidden in web layout")
    }

    /**
     * Injects ad space into the web layout by showing the mrec-ad-container element.
     * Uses JavaScript to modify the existing container in the HTML.
     * The ad will be positioned as an overlay over this reserved space.
     */
    private fun injectAdSpace(webView: WebView) {
        // Besides reserving adHeight (245) CSS pixels for the ad, the script lifts full-height and
        // overflow limits so the page can scroll past the reserved space.
        val js = """
            (function() {
                // Enable scrolling on the page
                document.documentElement.style.overflow = 'auto';
                document.documentElement.style.height = 'auto';
                document.body.style.overflow = 'auto';
                document.body.style.height = 'auto';

                // Make the main flex container scrollable
                var mainContainer = document.querySelector('.flex.flex-col.h-screen');
                if (mainContainer) {
                    mainContainer.style.height = 'auto';
                    mainContainer.style.minHeight = '100vh';
                    mainContainer.style.overflow = 'visible';
                }

                var container = document.getElementById('mrec-ad-container');
                if (container) {
                    container.style.display = 'block';
                    container.style.minHeight = '${adHeight}px';
                    container.style.width = '100%';
                }
            })();
        """.trimIndent()

        webView.evaluateJavascript(js, null)
        Log.d("MRECAdComponent", "Ad space injected into web layout")
    }

    /**
     * This is a no-op while a container exists or its position query is pending, and it returns
     * silently when there is no activity or fragment view.
     */
    private fun attachAd() {
        val fragment = getHostFragment()
        val activity = fragment.activity ?: return
        val rootView = fragment.view as? ViewGroup ?: return

        // Check if we already have an ad view, or a position query for one is still pending
        if (adContainer != null || webView != null) {
            Log.d("MRECAdComponent", "MREC ad container already exists")
            return
        }

        // Find WebView and query element position before attaching ad
        val webView = findWebView(rootView)
        if (webView != null) {
            Log.d("MRECAdComponent", "Found WebView, querying element position")
            trackWebView(webView, activity, rootView)
        } else {
            Log.d("MRECAdComponent", "WebView not found, using fallback position")
            setupFallbackAd(activity, rootView)
        }
    }

    /**
     * Queries the WebView for the mrec-ad-container position before attaching ad.
     */
    private fun trackWebView(webView: WebView, activity: Activity, rootView: ViewGroup) {
        this.webView = webView

        queryAdPosition(webView, activity, rootView)
    }

    /**
     * Queries the WebView for the mrec-ad-container element position.
     * Retries if the position is still at the default top (not yet laid out).
     */
    private fun queryAdPosition(webView: WebView, activity: Activity, rootView: ViewGroup) {
        // Reading offsetHeight forces a layout so the rectangle reflects current styles. rect.top
        // is measured from the viewport in CSS pixels. The exerciseName branch places the ad at
        // the bottom of that element's parent.
        val js = """
            (function() {
                var container = document.getElementById('mrec-ad-container');
                if (container) {
                    container.offsetHeight; // Force layout
                    var rect = container.getBoundingClientRect();
                    return JSON.stringify({
                        found: true,
                        adTop: rect.top,
                        adHeight: rect.height,
                        viewportWidth: window.innerWidth,
                        viewportHeight: window.innerHeight
                    });
                }

                // Fallback: find exercise name and position below it
                var exerciseName = document.getElementById('exerciseName');
                if (exerciseName) {
                    var parent = exerciseName.parentElement;
                    var parentRect = parent ? parent.getBoundingClientRect() : exerciseName.getBoundingClientRect();
                    return JSON.stringify({
                        found: true,
                        adTop: parentRect.bottom,
                        viewportWidth: window.innerWidth,
                        viewportHeight: window.innerHeight
                    });
                }

                return JSON.stringify({ found: false });
            })();
        """.trimIndent()

        // evaluateJavascript hands back the script's return value JSON-encoded, so the JSON text
        // arrives as a quoted string with escaped quotes and backslashes. Stripping the outer
        // quotes and unescaping turns it back into an object. A null result, a missing "found" key
        // or a parse error all fall through to the fallback below.
        webView.evaluateJavascript(js) { result ->
            Log.d("MRECAdComponent", "Element position JS result: $result")
            try {
                // Parse JSON result (it comes as a quoted string with escapes)
                val cleanResult = result
                    ?.trim('"')
                    ?.replace("\\\"", "\"")
                    ?.replace("\\\\", "\\")

                if (cleanResult != null) {
                    val json = JSONObject(cleanResult)
                    if (json.getBoolean("found")) {
                        // Get position in CSS pixels (scroll-independent)
                        val cssTop = json.getDouble("adTop").toFloat()
                        Log.d("MRECAdComponent", "Ad position calculated: adTop=$cssTop CSS pixels")

                        // If cssTop is still near the top (not yet laid out), retry
                        if (cssTop < 100 && retryCount < maxRetries) {
                            retryCount++
                            Log.d("MRECAdComponent", "Position too low, retrying (attempt $retryCount)")
                            // When the fragment has no view, no retry is scheduled and neither ad
                            // setup runs.
                            getHostFragment().view?.postDelayed({
                                queryAdPosition(webView, activity, rootView)
                            }, 200)
                            return@evaluateJavascript
                        }

                        // Resetting the counter gives a later attach a full retry budget again.
                        retryCount = 0
                        activity.runOnUiThread {
                            setupElementAd(activity, rootView, webView, cssTop)
                        }
                        return@evaluateJavascript
                    }
                }
            } catch (e: Exception) {
                Log.w("MRECAdComponent", "Error parsing element position: ${e.message}")
            }

            // Fallback if we couldn't get the position
            retryCount = 0
            activity.runOnUiThread {
                setupFallbackAd(activity, rootView)
            }
        }
    }

    /**
     * Fallback: positions ad in the center of the root view.
     */
    private fun setupFallbackAd(activity: Activity, rootView: ViewGroup) {
        try {
            Log.d("MRECAdComponent", "Setting up MREC ad at fallback position (center)")

            // Remove any existing MREC container from previous fragment instances
            removePreviousContainer(activity)

            // Create container centered in the root view as fallback
            val container = android.widget.FrameLayout(activity).apply {
                // Both setup paths give the container this fixed id so removePreviousContainer can
                // find one left by an earlier fragment instance.
                id = mrecContainerId
                layoutParams = android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                // The container stays hidden until onAdLoaded.
                visibility = View.GONE
                // For example, 8 dp at density 2.75 gives an elevation of 22 px, which draws the
                // container above the WebView.
                elevation = dpToPx(elevationDp).toFloat()
            }
            adContainer = container

            // Create the MREC ad view
            val mrecView = LoyalMrecAdView(activity, adUnitId).apply {
                updateConfig("loyal-mrec", false)
                setAdEventListener(this@MrecAdComponent)
                layoutParams = android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            adView = mrecView
            container.addView(mrecView)

            // Add container to root view (overlays the WebView)
            rootView.addView(container)
            Log.d("MRECAdComponent", "MREC ad container added (fallback center)")

            // Start loading the ad
            mrecView.loadMrecAd()
            Log.d("MRECAdComponent", "MREC ad loading started")

        } catch (e: Exception) {
            Log.e("MRECAdComponent", "Error setting up MREC ad", e)
            // The reason is the exception message, or "setup_error" when there is none.
            replyTo("adFailed", AdStatusData(reason = e.message ?: "setup_error"))
        }
    }

    /**
     * Positions ad container at the element's position reported by the web page.
     */
    private fun setupElementAd(activity: Activity, rootView: ViewGroup, webView: WebView, cssTop: Float) {
        try {
            Log.d("MRECAdComponent", "Setting up MREC ad at element position")

            // Remove any existing MREC container from previous fragment instances
            removePreviousContainer(activity)

            // Store reference to WebView for scroll tracking
            this.scrollWebView = webView

            // Scale CSS pixels to screen pixels
            val webViewScale = webView.scale
            this.webScale = webViewScale  // Store for scroll repositioning
            // The CSS offset is scaled to physical pixels, e.g. 300 CSS px at scale 2.625 gives
            // 787 px.
            val scaledTop = (cssTop * webViewScale).toInt()

            // Get the WebView's position on screen
            val webViewLocation = IntArray(2)
            webView.getLocationOnScreen(webViewLocation)

            // Get the content view's position (where we add the ad container)
            val contentView = activity.findViewById<android.widget.FrameLayout>(android.R.id.content)
            val contentLocation = IntArray(2)
            contentView.getLocationOnScreen(contentLocation)

            // Calculate position relative to content view (not root view)
            // webViewY is in screen coords, we need to convert to content view coords
            val finalTop = (webViewLocation[1] - contentLocation[1] + scaledTop)
            this.adTop = finalTop + webView.scrollY  // Store for scroll repositioning

            Log.d("MRECAdComponent", "Positioning MREC: scale=$webViewScale, cssTop=$cssTop, scaledTop=$scaledTop")
            Log.d("MRECAdComponent", "WebView screen Y=${webViewLocation[1]}, Content view Y=${contentLocation[1]}")
            Log.d("MRECAdComponent", "Final ad top relative to content=$finalTop")

            // Create container that will be positioned at the element location
            val container = android.widget.FrameLayout(activity).apply {
                id = mrecContainerId
                layoutParams = android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    // The top margin takes effect because gravity includes TOP.
                    topMargin = finalTop
                }
                visibility = View.GONE
                elevation = dpToPx(elevationDp).toFloat()
            }
            adContainer = container

            // Create the MREC ad view
            val mrecView = LoyalMrecAdView(activity, adUnitId).apply {
                updateConfig("loyal-mrec", false)
                setAdEventListener(this@MrecAdComponent)
                layoutParams = android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            adView = mrecView
            container.addView(mrecView)

            // Add container to the content view
            contentView.addView(container)
            Log.d("MRECAdComponent", "MREC ad container added to content view at top=$finalTop")

            // Add scroll listener to reposition ad when user scrolls
            attachScrollListener(webView)

            // Start loading the ad
            mrecView.loadMrecAd()
            Log.d("MRECAdComponent", "MREC ad loading started")

        } catch (e: Exception) {
            Log.e("MRECAdComponent", "Error setting up MREC ad", e)
            replyTo("adFailed", AdStatusData(reason = e.message ?: "setup_error"))
        }
    }

    /**
     * Attaches a scroll listener to the WebView to reposition the ad when the page scrolls.
     */
    private fun attachScrollListener(webView: WebView) {
        scrollListener = { _: View ->
            updateAdPosition(webView)
        }
        // A View holds only one scroll-change listener, so this replaces any listener already set
        // on the WebView. Only vertical scrolling triggers a move.
        webView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY != oldScrollY) {
                updateAdPosition(webView)
            }
        }
        Log.d("MRECAdComponent", "Scroll listener attached to WebView")
    }

    /**
     * Updates the ad container position based on current WebView scroll offset.
     */
    private fun updateAdPosition(webView: WebView) {
        val container = adContainer ?: return
        val scrollY = webView.scrollY

        // Calculate new top margin: original position minus scroll offset
        // When scrolling down, scrollY increases, so we decrease the margin
        val newTop = adTop - scrollY

        val params = container.layoutParams as? android.widget.FrameLayout.LayoutParams
        params?.let {
            it.topMargin = newTop
            // Reassigning layoutParams makes the container lay out again at the new margin.
            container.layoutParams = it
        }
    }

    /**
     * Removes scroll listener from WebView.
     */
    private fun detachScrollListener() {
        scrollWebView?.setOnScrollChangeListener(null)
        scrollListener = null
        scrollWebView = null
    }

    /**
     * Re-reads the container position and repositions the ad.
     * Called after space is injected into the web layout.
     */
    private fun repositionAd(webView: WebView) {
        val js = """
            (function() {
                var container = document.getElementById('mrec-ad-container');
                if (container) {
                    container.offsetHeight;
                    var rect = container.getBoundingClientRect();
                    return JSON.stringify({ top: rect.top });
                }
                return JSON.stringify({ top: 0 });
            })();
        """.trimIndent()

        webView.evaluateJavascript(js) { result ->
            try {
                val cleanResult = result
                    ?.trim('"')
                    ?.replace("\\\"", "\"")
                    ?.replace("\\\\", "\\")

                val json = JSONObject(cleanResult ?: "{}")
                val newTop = json.optDouble("top", 0.0).toFloat()

                // A missing element reports 0, and an element scrolled above the viewport reports
                // a negative value. Either way, positioning is skipped and the earlier adTop stays
                // in use.
                if (newTop > 0) {
                    // This uses the scale captured in setupElementAd, not the WebView's current
                    // scale.
                    val scaledTop = (newTop * webScale).toInt()

                    // Get WebView's new screen position
                    val webViewLocation = IntArray(2)
                    webView.getLocationOnScreen(webViewLocation)

                    val activity = getHostFragment().activity ?: return@evaluateJavascript
                    val contentView = activity.findViewById<android.widget.FrameLayout>(android.R.id.content)
                    val contentLocation = IntArray(2)
                    contentView.getLocationOnScreen(contentLocation)

                    val finalTop = (webViewLocation[1] - contentLocation[1] + scaledTop)
                    // The new base is stored so later scroll updates subtract scrollY from the
                    // repositioned top.
                    this.adTop = finalTop + webView.scrollY

                    getHostFragment().activity?.runOnUiThread {
                        val params = adContainer?.layoutParams as? android.widget.FrameLayout.LayoutParams
                        params?.topMargin = finalTop
                        adContainer?.layoutParams = params
                        Log.d("MRECAdComponent", "Ad repositioned after space injection: top=$finalTop")
                    }
                }
            } catch (e: Exception) {
                Log.w("MRECAdComponent", "Error repositioning ad: ${e.message}")
            }
        }
    }

    /**
     * Removal goes through the actual parent because the fallback path adds the container to the
     * fragment view and the element path adds it to the content view.
     */
    private fun removeContainer() {
        adContainer?.let { container ->
            // Container might be in root view or content view
            (container.parent as? ViewGroup)?.removeView(container)
        }
    }

    /**
     * Removes any MREC container from previous fragment instances.
     */
    private fun removePreviousContainer(activity: Activity) {
        val contentView = activity.findViewById<android.widget.FrameLayout>(android.R.id.content)
        val existingContainer = contentView.findViewById<View>(mrecContainerId)
        if (existingContainer != null) {
            Log.d("MRECAdComponent", "Removing existing MREC container from previous fragment")
            contentView.removeView(existingContainer)
        }
    }

    /**
     * The scroll listener is detached first so no repositioning targets a container that is being
     * removed. adLoaded is cleared last so a later onResume cannot reveal a destroyed ad.
     */
    private fun destroyAd() {
        detachScrollListener()
        hideAdSpaceInWeb(webView)

        adView?.let {
            try {
                Log.d("MRECAdComponent", "Destroying MREC ad")
                it.destroy()
            } catch (e: Exception) {
                Log.e("MRECAdComponent", "Error destroying MREC ad", e)
            }
        }
        removeContainer()
        // Clearing children detaches the ad view from the container before both references are
        // dropped.
        adContainer?.removeAllViews()
        adView = null
        adContainer = null
        // With webView null, later hideAdSpaceInWeb calls and showAdOnLoad's web steps are
        // skipped.
        webView = null
        adLoaded = false
    }

    private fun getHostFragment(): Fragment {
        return bridgeDelegate.destination.fragment
    }

    /**
     * viewLifecycleOwner throws when the fragment has no view. The exception is caught and
     * observerRegistered stays false, so registration is tried again on the next message.
     */
    private fun registerLifecycle() {
        // Register lifecycle observer if not already registered
        if (!observerRegistered) {
            try {
                val fragment = getHostFragment()
                fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        // onDestroy here is the fragment view's lifecycle, so the ad is torn down
                        // with the view rather than with the fragment.
                        destroyAd()
                        owner.lifecycle.removeObserver(this)
                    }

                    override fun onPause(owner: LifecycleOwner) {
                        // Hide ad when app is paused
                        shownBeforePause = adContainer?.visibility == View.VISIBLE
                        adContainer?.visibility = View.GONE
                    }

                    // Only a loaded ad that was shown before the pause is shown again; one that
                    // failed, is still loading or was hidden by the page stays hidden.
                    override fun onResume(owner: LifecycleOwner) {
                        // Show ad again when app resumes (if it was previously shown)
                        if (adLoaded && shownBeforePause) {
                            adContainer?.visibility = View.VISIBLE
                        }
                    }
                })
                observerRegistered = true
                Log.d("MRECAdComponent", "Lifecycle observer registered")
            } catch (e: Exception) {
                Log.w("MRECAdComponent", "Could not register lifecycle observer: ${e.message}")
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // The product is truncated toward zero, e.g. 8 dp × 2.625 = 21.0 gives 21 px.
        return (dp * getHostFragment().resources.displayMetrics.density).toInt()
    }

    /**
     * The search is depth-first in child order and returns the first WebView found.
     */
    private fun findWebView(viewGroup: ViewGroup): WebView? {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            when (child) {
                is WebView -> return child
                is ViewGroup -> {
                    val result = findWebView(child)
                    if (result != null) return result
                }
            }
        }
        return null
    }

    private fun postAttachAd() {
        // Attachment waits 100 ms on the fragment view; with no view, nothing is attached.
        getHostFragment().view?.postDelayed({
            attachAd()
        }, 100)
    }

    private fun showAdOnUi() {
        // On the WebView path attachAd only starts an asynchronous position query, so adView and
        // adContainer can still be null right after it. The two steps below then do nothing, and
        // onAdLoaded later makes the container visible.
        if (adView == null) {
            // Ad not yet set up
            attachAd()
        }
        adContainer?.visibility = View.VISIBLE

        // Load ad if not already loaded
        if (!adLoaded) {
            // A view that exists but has not finished loading is asked to load again.
            adView?.loadMrecAd()
        }
    }

    private fun hideAdOnError() {
        // Hide ad space in web first
        hideAdSpaceInWeb(webView)

        // Hide the native container
        adContainer?.visibility = View.GONE
    }

    private fun showAdOnLoad() {
        // Inject ad space into web first
        val wv = webView
        // Web space is reserved first so the page reflows before the native view is placed over
        // it.
        if (wv != null) {
            injectAdSpace(wv)
            // Wait a moment for layout to update, then reposition the ad
            val posted = getHostFragment().view?.postDelayed({
                // repositionAd only starts a JavaScript query. The container is made visible here,
                // and its new margin is applied when that query's callback runs.
                repositionAd(wv)
                // Show container after repositioning
                adContainer?.visibility = View.VISIBLE
            }, 100)
            // A null result means there was no fragment view to post on, so the container is shown
            // at its current position straight away.
            if (posted != null) return
        }
        // No webview or no fragment view, show at current position
        adContainer?.visibility = View.VISIBLE
    }

    // LoyalMrecAdView.AdEventListener implementation
    override fun onAdLoaded() {
        Log.d("MRECAdComponent", "MREC ad loaded successfully")
        // The flag is set before the UI work so onResume can show the container.
        adLoaded = true
        getHostFragment().activity?.runOnUiThread { showAdOnLoad() }
        replyTo("adLoaded", AdStatusData(reason = "loaded"))
    }

    override fun onAdFailedToLoad(error: String) {
        Log.e("MRECAdComponent", "MREC ad load failed: $error")
        // Clearing the flag keeps onResume from revealing a failed ad.
        adLoaded = false
        getHostFragment().activity?.runOnUiThread { hideAdOnError() }
        replyTo("adFailed", AdStatusData(reason = error))
    }

    override fun onAdImpression() {
        Log.d("MRECAdComponent", "MREC ad displayed (impression)")
    }

    override fun onAdClicked() {
        Log.d("MRECAdComponent", "MREC ad clicked")
    }

    override fun onAdOpened() {
        Log.d("MRECAdComponent", "MREC ad expanded")
    }

    override fun onAdClosed() {
        Log.d("MRECAdComponent", "MREC ad collapsed")
    }

    companion object {
        private const val adUnitId = "ca-app-pub-0000000000000000/0000000000"

        // Container ID (resource id value) and elevation
        private const val mrecContainerId = 2131401113
        private const val elevationDp = 8
    }
}
