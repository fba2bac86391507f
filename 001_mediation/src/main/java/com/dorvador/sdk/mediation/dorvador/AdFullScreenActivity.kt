/*
 * Shows one full-screen ad in its own activity, found in AdFullscreenAdRegistry by the id passed
 * as the EXTRA_AD_INSTANCE_ID intent extra. onCreate fetches the ad, registers activityCallbacks
 * on it, builds its view and starts the close countdown: at once for non-video creatives, or from
 * onVideoStarted for rendered video. Two flags, timerComplete and creativeCompleted, feed
 * updateCloseButtonState, which shows the close button and lifts the back-press block together.
 * Dismissal is reported to the ad once, either from dismissAd or from onDestroy when the activity
 * finishes without it, and onDestroy then releases the web view, video and end card.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.dorvador.sdk.R

@Keep
class AdFullScreenActivity : AppCompatActivity() {

    private var adView: DorvadorInterstitialAdView? = null
    private var adContainer: FrameLayout? = null
    private var fullscreenAd: AdFullscreenAd? = null
    private lateinit var closeButton: ImageButton
    private lateinit var closeProgressContainer: View
    private lateinit var closeProgress: View
    private lateinit var countdownText: TextView
    private var closeTimerAnimator: CountDownTimer? = null
    private var isCloseEnabled: Boolean = false
    /**
     * Set when the countdown finishes, or at once when the configured delay is zero or less.
     */
    private var timerComplete: Boolean = false
    /**
     * Set by onVideoEnded and cleared on every startCloseTimer call, so a restarted timer requires
     * the video to end again.
     */
    private var creativeCompleted: Boolean = false
    private var forceImmersiveMode: Boolean = true
    private var endCardAutoCloseRunnable: Runnable? = null
    /**
     * Set by dismissAd so that onDestroy does not report the same dismissal a second time.
     */
    private var dismissReported: Boolean = false
    private var uiConfig: ResolvedUiConfig = ResolvedUiConfig.DEFAULT
    private var isRewardedAd: Boolean = false
    /**
     * Taken from videoRendered. The close-button insets listener reads it on each insets pass to
     * choose between the top-start and top-end corner.
     */
    private var placeCloseButtonOnLeft: Boolean = false
    /**
     * Layout margins from the XML, captured once so each insets pass starts from them rather than
     * adding cutout offsets onto margins changed in an earlier pass.
     */
    private var closeButtonBaseTop: Int = 0
    private var closeButtonBaseStart: Int = 0
    private var closeButtonBaseEnd: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_fullscreen)

        closeButton = findViewById(R.id.close_button)
        closeButton.visibility = View.INVISIBLE
        closeProgressContainer = findViewById(R.id.close_progress_container)
        closeProgress = findViewById(R.id.close_progress)
        countdownText = findViewById(R.id.countdown_text)
        // The listeners installed here read placeCloseButtonOnLeft and isRewardedAd only when
        // insets are dispatched, so they can be installed before those flags are set.
        applyInsetsPadding()

        val adId = intent.getStringExtra(EXTRA_AD_INSTANCE_ID)
        // A missing extra or an id with no registry entry leaves ad null, and the activity closes
        // before anything is attached.
        val ad = adId?.let { AdFullscreenAdRegistry.ads[it] }
        if (ad == null) {
            finish()
            return
        }

        fullscreenAd = ad
        ad.attachActivityCallbacks(activityCallbacks)
        uiConfig = ad.resolvedUiConfig()
        forceImmersiveMode = uiConfig.forceImmersive
        updateImmersiveMode()
        applyOrientation(ad.orientationPreference())
        adContainer = findViewById(R.id.ad_container)

        val createdAdView = ad.createAdView(this)
        adView = createdAdView
        if (createdAdView == null) {
            // fullscreenAd is already set here, so the onDestroy that follows this finish still
            // calls onAdDismissed, because dismissReported is false.
            ad.detachActivityCallbacks(activityCallbacks)
            finish()
            return
        }
        placeCloseButtonOnLeft = createdAdView.videoRendered
        adContainer!!.addView(
            createdAdView,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The calls run in this order so the close button ends up above the countdown text, and
        // both sit above the progress bar and the ad view added just before.
        closeProgressContainer.bringToFront()
        countdownText.bringToFront()
        closeButton.bringToFront()

        closeButton.setOnClickListener { dismissAd() }
        // The blocker is tied to this activity's lifecycle and starts enabled, so back presses do
        // nothing until setCloseEnabled(true) turns it off.
        onBackPressedDispatcher.addCallback(this, backPressedCallbackBlocker)

        val rewardConfig = ad.rewardConfig()
        isRewardedAd = rewardConfig?.enabled == true

        updateCloseProgressPosition()
        // Re-dispatches insets now that placeCloseButtonOnLeft and isRewardedAd hold their real
        // values, so both listeners run again with them.
        ViewCompat.requestApplyInsets(closeProgressContainer)
        ViewCompat.requestApplyInsets(closeButton)

        val rewardAmount = rewardConfig?.amount
        // The toast appears only for an enabled reward with an amount above zero. An amount of 0
        // or null shows nothing.
        if (rewardConfig != null && rewardConfig.enabled && rewardAmount != null && rewardAmount > 0) {
            Toast.makeText(
                applicationContext,
                getString(R.string.dorvador_reward_prompt, rewardConfig.amount ?: 0, rewardConfig.currencyName ?: getString(R.string.dorvador_default_reward)),
                Toast.LENGTH_SHORT
            ).show()
        }

        ad.onAdPresented()
        // For a rendered video the timer waits for onVideoStarted, so the countdown does not run
        // while the video is still loading.
        if (adView?.videoRendered != true) {
            startCloseTimer(uiConfig)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeTimerAnimator?.cancel()
        closeTimerAnimator = null
        endCardAutoCloseRunnable?.let { closeButton.removeCallbacks(it) }
        endCardAutoCloseRunnable = null
        adView?.webView?.let { web ->
            (web.parent as? ViewGroup)?.removeView(web)
            web.stopLoading()
            web.loadUrl("about:blank")
            web.clearHistory()
            web.removeAllViews()
            web.destroy()
        }
        adView?.webView = null
        adView?.releaseVideo()
        adView?.removeEndCard()
        adView?.videoRendered = false
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
        // Covers exits that bypass dismissAd, such as a back press after the blocker is disabled.
        // isFinishing is false during a configuration change, so no dismissal is reported then.
        if (isFinishing && !dismissReported) {
            fullscreenAd?.onAdDismissed()
        }
        fullscreenAd?.detachActivityCallbacks(activityCallbacks)
        fullscreenAd = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The system bars can reappear after a swipe or a dialog, so they are hidden again each
        // time the window regains focus.
        if (hasFocus && forceImmersiveMode) {
            enableImmersiveMode()
        }
    }

    /**
     * Pause video when activity is paused
     */
    override fun onPause() {
        adView?.videoPlayerView?.playerView?.player?.pause()
        super.onPause()
    }

    /**
     * Resume video when activity is resumed
     */
    override fun onResume() {
        adView?.videoPlayerView?.playerView?.player?.play()
        super.onResume()
    }

    /**
     * onVideoStarted calls startCloseTimer directly. The other two callbacks move their work onto
     * the UI thread before changing views and flags.
     */
    private val activityCallbacks = object : FullscreenAdActivityCallbacks {
        override fun onVideoStarted() {
            startCloseTimer(uiConfig)
        }

        override fun onVideoEnded() {
            runOnUiThread {
                creativeCompleted = true
                updateCloseButtonState()
            }
        }

        override fun onEndCardDisplayed(autoCloseSeconds: Int) {
            runOnUiThread {
                scheduleEndCardAutoClose(autoCloseSeconds)
            }
        }
    }

    /**
     * While enabled it swallows back presses. Once it is disabled, back falls through to the
     * default handling, which finishes the activity.
     */
    private val backPressedCallbackBlocker = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Consume back presses so the close button stays mandatory until enabled.
        }
    }

    private fun dismissAd() {
        // Stops a second report when the end-card auto-close and a button tap both fire, or when a
        // tap arrives while the activity is already finishing.
        if (isFinishing) return
        fullscreenAd?.onAdDismissed()
        dismissReported = true
        finish()
    }

    private fun enableImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        // Swiping from an edge shows the bars for a moment, and they hide again on their own.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    private fun updateImmersiveMode() {
        if (forceImmersiveMode) {
            enableImmersiveMode()
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowInsetsControllerCompat(window, window.decorView).show(
                WindowInsetsCompat.Type.statusBars() or
                    WindowInsetsCompat.Type.navigationBars()
            )
        }
    }

    private fun applyInsetsPadding() {
        val closeParams = closeButton.layoutParams as FrameLayout.LayoutParams
        closeButtonBaseTop = closeParams.topMargin
        closeButtonBaseEnd = closeParams.marginEnd
        closeButtonBaseStart = closeParams.marginStart

        ViewCompat.setOnApplyWindowInsetsListener(closeButton) { view, insets ->
            val params = view.layoutParams as FrameLayout.LayoutParams
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            // 8dp in pixels, for example 22 px at density 2.75. It is added only on the side where
            // the button sits.
            val extraPadding = (8 * resources.displayMetrics.density).toInt()
            // Example: a base top margin of 16 px and a cutout top of 80 px put the button 96 px
            // from the top.
            params.topMargin = closeButtonBaseTop + cutout.top
            if (placeCloseButtonOnLeft) {
                params.gravity = Gravity.START or Gravity.TOP
                params.marginStart = closeButtonBaseStart + cutout.left + extraPadding
                params.marginEnd = closeButtonBaseEnd
            } else {
                params.gravity = Gravity.END or Gravity.TOP
                params.marginEnd = closeButtonBaseEnd + cutout.right + extraPadding
                params.marginStart = closeButtonBaseStart
            }
            view.layoutParams = params
            insets
        }

        val progressParams = closeProgressContainer.layoutParams as FrameLayout.LayoutParams
        val baseBottom = progressParams.bottomMargin
        val baseTop = progressParams.topMargin
        ViewCompat.setOnApplyWindowInsetsListener(closeProgressContainer) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val params = view.layoutParams as FrameLayout.LayoutParams
            // Only rewarded ads push the bar above the navigation bar and the bottom cutout. Other
            // ads keep the XML margins.
            if (isRewardedAd) {
                val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                val bottomInset = navBars.bottom + cutout.bottom
                params.topMargin = baseTop
                params.bottomMargin = baseBottom + bottomInset
            } else {
                params.topMargin = baseTop
                params.bottomMargin = baseBottom
            }
            view.layoutParams = params
            insets
        }
    }

    private fun applyOrientation(preference: AdOrientationPreference) {
        requestedOrientation = when (preference) {
            AdOrientationPreference.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            AdOrientationPreference.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            AdOrientationPreference.ANY -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    private fun startCloseTimer(config: ResolvedUiConfig) {
        // Any earlier timer is cancelled first, so a restart from onVideoStarted never leaves two
        // timers driving the bar.
        closeTimerAnimator?.cancel()
        closeTimerAnimator = null

        timerComplete = config.closeDelaySeconds <= 0
        creativeCompleted = false
        if (timerComplete) {
            closeProgressContainer.visibility = View.GONE
            countdownText.visibility = View.GONE
            updateCloseButtonState()
            adjustAdContainerForProgressBar()
            return
        }

        closeProgressContainer.visibility = View.VISIBLE
        countdownText.visibility = View.GONE
        closeProgress.pivotX = 0f
        // The pivot at the left edge makes the bar grow from left to right as scaleX rises from 0
        // to 1.
        closeProgress.scaleX = 0f

        val totalMillis = config.closeDelaySeconds * 1000L
        closeTimerAnimator = object : CountDownTimer(totalMillis, 20L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: with a 5 s delay, totalMillis is 5000, and with 3000 ms left the
                // progress is 1 - 0.6 = 0.4.
                val progress = 1f - (millisUntilFinished.toFloat() / totalMillis.toFloat())
                closeProgress.scaleX = progress.coerceIn(0f, 1f)
            }

            override fun onFinish() {
                timerComplete = true
                closeProgressContainer.visibility = View.GONE
                updateCloseButtonState()
                adjustAdContainerForProgressBar()
            }
        }.start()
        // Applied right away so the button is hidden while the countdown runs, unless
        // creativeCompleted allows it. creativeCompleted was just cleared, though, so in practice
        // it stays hidden.
        updateCloseButtonState()
        adjustAdContainerForProgressBar()
    }

    private fun scheduleEndCardAutoClose(autoCloseSeconds: Int) {
        // The runnable is posted on closeButton, so removeCallbacks here and in onDestroy cancels
        // a pending auto-close. A new schedule replaces the old one.
        endCardAutoCloseRunnable?.let { closeButton.removeCallbacks(it) }
        // Zero or a negative value turns auto-close off, though any earlier schedule has already
        // been cancelled.
        if (autoCloseSeconds <= 0) return
        endCardAutoCloseRunnable = Runnable { dismissAd() }
        closeButton.postDelayed(endCardAutoCloseRunnable!!, autoCloseSeconds * 1000L)
    }

    private fun setCloseEnabled(enabled: Boolean) {
        isCloseEnabled = enabled
        backPressedCallbackBlocker.isEnabled = !enabled
        closeButton.isEnabled = enabled
        closeButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    private fun updateCloseButtonState() {
        // With closeAfterTimerOnly set, only the countdown unlocks closing. Otherwise the video
        // ending early also unlocks it.
        val shouldEnable = if (uiConfig.closeAfterTimerOnly) {
            timerComplete
        } else {
            creativeCompleted || timerComplete
        }
        setCloseEnabled(shouldEnable)
    }

    private fun updateCloseProgressPosition() {
        val params = closeProgressContainer.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.BOTTOM
        closeProgressContainer.layoutParams = params
        // Posted so the container has been laid out and has a height before the ad padding is
        // computed.
        closeProgressContainer.post { adjustAdContainerForProgressBar() }
    }

    /**
     * Pads the ad container's bottom by the bar's height while the bar is visible, so the creative
     * is not drawn under it. Once the bar is gone, the padding goes back to 0.
     */
    private fun adjustAdContainerForProgressBar() {
        val container = adContainer ?: return
        val targetBottomPadding = if (closeProgressContainer.visibility == View.VISIBLE) {
            val height = closeProgressContainer.height
            // Falls back to measuredHeight before the first layout. If both are 0, no padding is
            // added.
            if (height > 0) height else closeProgressContainer.measuredHeight
        } else {
            0
        }
        container.setPadding(
            container.paddingLeft,
            container.paddingTop,
            container.paddingRight,
            targetBottomPadding
        )
    }

    companion object {
        /**
         * Intent extra key whose value is the registry id looked up in onCreate.
         */
        const val EXTRA_AD_INSTANCE_ID =
            "com.dorvador.sdk.mediation.dorvador.EXTRA_AD_INSTANCE_ID"
    }
}
