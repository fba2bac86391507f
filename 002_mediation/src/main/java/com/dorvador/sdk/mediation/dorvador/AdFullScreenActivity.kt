/*
 * Hosts a fullscreen ad found by an id from the launching intent, and keeps the close button and
 * back navigation locked until a delay timer and, where required, creative completion allow
 * closing. onCreate looks up the ad, attaches callbacks, applies immersive mode and orientation,
 * and adds the ad view above which the controls are layered. It then reports presentation and
 * starts the close timer: non-video creatives start it at once, while video creatives start it
 * from onVideoStarted. The timer and the creative callbacks set timerComplete and
 * creativeCompleted, which updateCloseButtonState combines to show the close button and release
 * the back blocker. The close button, an end-card auto-close or requestClose each go through
 * dismissAd; onDestroy releases the view and detaches the callbacks.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context
import android.content.Intent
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

/**
 * Fullscreen activity that hosts ads and enforces orientation, insets,
 * and reward prompts so integrators only provide an ad instance id.
 */
@Keep
class AdFullScreenActivity : AppCompatActivity() {

    /**
     * Set from the registry in onCreate and cleared in onDestroy after the callbacks are detached.
     */
    private var fullscreenAd: AdFullscreenAd? = null
    private var adView: DorvadorInterstitialAdView? = null
    private lateinit var adContainer: FrameLayout
    lateinit var closeProgressContainer: View
    lateinit var closeProgress: View
    private lateinit var closeButton: ImageButton
    private lateinit var countdownText: TextView
    /**
     * The running countdown; it is cancelled before any restart and in onDestroy, so at most one
     * timer is active.
     */
    private var closeTimerAnimator: CountDownTimer? = null
    private var isCloseEnabled = false
    private var forceImmersiveMode = true
    /**
     * Kept so a pending auto-close can be removed from the close button's handler when it is
     * rescheduled or the activity is destroyed.
     */
    private var endCardAutoCloseRunnable: Runnable? = null
    private var uiConfig: ResolvedUiConfig = ResolvedUiConfig.DEFAULT
    private var isRewardedAd = false
    /**
     * Read by the close button's insets listener; video creatives anchor the button to the start
     * edge.
     */
    private var placeCloseButtonOnLeft = false
    /**
     * Margins from the layout, captured before any insets are applied, so each insets pass
     * recomputes from them and does not stack cutout offsets repeatedly.
     */
    private var closeButtonBaseTop = 0
    private var closeButtonBaseStart = 0
    private var closeButtonBaseEnd = 0
    internal var timerComplete = false
    private var creativeCompleted = false
    /**
     * True from onAdPresented until dismissAd runs; onDestroy checks it so dismissal is reported
     * once even when the activity finishes another way.
     */
    private var dismissalPending = false

    /**
     * Events from the ad. Every callback except onVideoStarted is posted to the UI thread because
     * it touches views or finishes the activity.
     */
    private val activityCallbacks = object : FullscreenAdActivityCallbacks {
        override fun onVideoStarted() {
            startCloseTimer(uiConfig)
        }

        override fun onCreativeCompleted() {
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

        override fun requestClose() {
            runOnUiThread {
                dismissAd()
            }
        }
    }

    /**
     * Enabled from construction, so back presses are swallowed until setCloseEnabled(true)
     * disables it and the default back handling applies again.
     */
    private val backPressedCallbackBlocker = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Block back navigation until the close button requirements are met.
        }
    }

    /**
     * Lifecycle entry point: resolves the ad, configures orientation + insets,
     * and wires callbacks before the creative begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_fullscreen)

        closeButton = findViewById(R.id.close_button)!!
        closeButton.visibility = View.INVISIBLE
        closeProgressContainer = findViewById(R.id.close_progress_container)!!
        closeProgress = findViewById(R.id.close_progress)!!
        countdownText = findViewById(R.id.countdown_text)!!
        // Must follow the findViewById calls, because it reads the controls' layout params to
        // record their base margins.
        applyInsetsPadding()

        val instanceId = intent.getStringExtra(EXTRA_AD_INSTANCE_ID)
        // A null id or an unregistered ad finishes the activity before any callbacks are attached.
        val ad = AdFullscreenAdRegistry.get(instanceId)
        if (ad == null) {
            finish()
            return
        }
        fullscreenAd = ad
        // Attached before the view is created so creative events reach this activity from the
        // start.
        ad.attachActivityCallbacks(activityCallbacks)
        uiConfig = ad.resolvedUiConfig()
        forceImmersiveMode = uiConfig.forceFullscreen
        updateImmersiveMode()
        applyOrientation(ad.orientationPreference())

        adContainer = findViewById(R.id.ad_container)!!
        
        val view = ad.createAdView(this)
        adView = view
        // If no view can be built, the callbacks are detached so the ad keeps no reference to a
        // finishing activity.
        if (view == null) {
            ad.detachActivityCallbacks(activityCallbacks)
            finish()
            return
        }
        placeCloseButtonOnLeft = view.isVideoBasedAd
        adContainer.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // The ad view was added after the controls, so they are raised to draw above it.
        closeProgressContainer.bringToFront()
        countdownText.bringToFront()
        closeButton.bringToFront()

        closeButton.setOnClickListener { dismissAd() }

        onBackPressedDispatcher.addCallback(this, backPressedCallbackBlocker)

        val rewardConfig = ad.rewardConfig()
        // Read by the progress bar's insets listener, so it is set before insets are requested
        // again below.
        isRewardedAd = rewardConfig != null && rewardConfig.enabled
        updateCloseProgressPosition()
        // Re-runs both insets listeners now that placeCloseButtonOnLeft and isRewardedAd hold the
        // ad's values.
        ViewCompat.requestApplyInsets(closeProgressContainer)
        ViewCompat.requestApplyInsets(closeButton)
        if (rewardConfig != null && rewardConfig.enabled) {
            val amount = rewardConfig.amount
            // A zero or missing amount shows no prompt; a null currency name falls back to the
            // default string.
            if (amount != null && amount > 0) {
                val name = rewardConfig.currencyName ?: getString(R.string.dorvador_default_reward)
                Toast.makeText(
                    applicationContext,
                    getString(R.string.dorvador_reward_prompt, amount, name),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        ad.onAdPresented()
        // Set only after presentation is reported, so an early finish above never reports a
        // dismissal.
        dismissalPending = true
        // Video creatives wait for onVideoStarted so the delay counts from playback rather than
        // from activity creation.
        if (view?.isVideoBasedAd != true) {
            startCloseTimer(uiConfig)
        }
    }

    internal fun updateCloseButtonState() {
        // With showCloseButtonBeforeCompletion, only the timer unlocks closing. Otherwise a video
        // unlocks it only on completion; other creatives report none, so the timer unlocks them.
        val shouldEnable = if (uiConfig.showCloseButtonBeforeCompletion) {
            timerComplete
        } else {
            // Example: a static creative with a 5 s delay and no completion callback becomes
            // closable when the timer ends, while a video with the same delay stays locked until
            // completion.
            creativeCompleted || (timerComplete && adView?.isVideoBasedAd != true)
        }
        setCloseEnabled(shouldEnable)
    }

    /**
     * Applies a fullscreen immersive mode that hides the status and navigation bars.
     */
    private fun enableImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Bars can be swiped in temporarily and hide again on their own.
        controller.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Shows/hides system bars based on the fullscreen immersive mode configuration.
     */
    private fun updateImmersiveMode() {
        if (forceImmersiveMode) {
            enableImmersiveMode()
        } else {
            // Lets the system lay content out clear of the bars again.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.show(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        }
    }

    /**
     * Keeps controls anchored to the correct edge, clear of display cutouts and navigation bars.
     */
    private fun applyInsetsPadding() {
        val closeParams = closeButton.layoutParams as FrameLayout.LayoutParams
        closeButtonBaseTop = closeParams.topMargin
        closeButtonBaseEnd = closeParams.marginEnd
        closeButtonBaseStart = closeParams.marginStart
        ViewCompat.setOnApplyWindowInsetsListener(closeButton) { view, insets ->
            val params = view.layoutParams as FrameLayout.LayoutParams
            val safeInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            // 8 dp in pixels; at density 3.0 this is 24 px.
            val extraSpacing = (8 * resources.displayMetrics.density).toInt()
            // Only the cutout is added at the top; status-bar insets are not.
            params.topMargin = closeButtonBaseTop + safeInsets.top
            if (placeCloseButtonOnLeft) {
                params.gravity = Gravity.TOP or Gravity.START
                params.marginStart = closeButtonBaseStart + safeInsets.left + extraSpacing
                params.marginEnd = closeButtonBaseEnd
            } else {
                params.gravity = Gravity.TOP or Gravity.END
                // Example: base end margin 16, right cutout 0 and density 3 give a margin of 16 +
                // 0 + 24 = 40 px.
                params.marginEnd = closeButtonBaseEnd + safeInsets.right + extraSpacing
                params.marginStart = closeButtonBaseStart
            }
            view.layoutParams = params
            // Insets are returned unconsumed so other views still receive them.
            insets
        }

        val progressParams = closeProgressContainer.layoutParams as FrameLayout.LayoutParams
        val baseMargin = progressParams.topMargin
        val baseBottomMargin = progressParams.bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(closeProgressContainer) { view, insets ->
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            val layoutParams = view.layoutParams as FrameLayout.LayoutParams
            // Rewarded ads lift the bottom-anchored bar by the cutout plus navigation-bar height;
            // for example, base 0 with a 48 px navigation bar gives 48.
            if (isRewardedAd) {
                val safeInset = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
                val totalInset = safeInset.bottom + navInsets.bottom
                layoutParams.topMargin = baseMargin
                layoutParams.bottomMargin = baseBottomMargin + totalInset
            } else {
                layoutParams.topMargin = baseMargin
                layoutParams.bottomMargin = baseBottomMargin
            }
            view.layoutParams = layoutParams
            insets
        }
    }

    /**
     * Maps the ad's orientation preference to the requested screen orientation.
     */
    private fun applyOrientation(preference: AdOrientationPreference) {
        val targetOrientation = when (preference) {
            // Sensor variants allow both rotations within the chosen orientation.
            AdOrientationPreference.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            AdOrientationPreference.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            AdOrientationPreference.ANY -> ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
        requestedOrientation = targetOrientation
    }

    /**
     * Starts the progress bar that counts down until the close button may be enabled.
     */
    private fun startCloseTimer(config: ResolvedUiConfig) {
        // onVideoStarted can call this again, so the previous countdown is stopped first.
        closeTimerAnimator?.cancel()
        closeTimerAnimator = null

        // A delay of zero or less counts as already elapsed.
        timerComplete = config.closeButtonDelaySeconds <= 0

        // A completion reported before this restart is discarded, so a video must complete again
        // after the timer starts.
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
        // The bar grows from its left edge, starting empty.
        closeProgress.scaleX = 0f

        val totalMs = config.closeButtonDelaySeconds * 1000L
        // Ticks every 20 ms to animate the bar smoothly.
        closeTimerAnimator = object : CountDownTimer(totalMs, 20L) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: with a 5000 ms total and 2000 ms left, progress is 1 - 0.4 = 0.6.
                val progress = 1f - millisUntilFinished.toFloat() / totalMs.toFloat()
                closeProgress.scaleX = progress.coerceIn(0f, 1f)
            }

            override fun onFinish() {
                timerComplete = true
                // Hiding the bar frees its space, so the container padding is recalculated next.
                closeProgressContainer.visibility = View.GONE
                updateCloseButtonState()
                adjustAdContainerForProgressBar()
            }
        }.start()

        // With timerComplete false, this hides the close button while the countdown runs.
        updateCloseButtonState()
        adjustAdContainerForProgressBar()
    }

    private fun scheduleEndCardAutoClose(autoCloseSeconds: Int) {
        // Only the latest end card's delay applies; a value of zero or less just cancels any
        // pending close.
        endCardAutoCloseRunnable?.let {
            closeButton.removeCallbacks(it)
        }
        if (autoCloseSeconds <= 0) {
            return
        }
        val runnable = Runnable { dismissAd() }
        endCardAutoCloseRunnable = runnable
        closeButton.postDelayed(runnable, autoCloseSeconds * 1000L)
    }

    private fun dismissAd() {
        // Stops a second dismissal, for example from an auto-close that fires after the close
        // button was tapped.
        if (isFinishing) return
        dismissalPending = false
        fullscreenAd?.onAdDismissed()
        finish()
    }

    private fun setCloseEnabled(enabled: Boolean) {
        isCloseEnabled = enabled
        // Back navigation is blocked exactly while closing is locked.
        backPressedCallbackBlocker.isEnabled = !enabled
        closeButton.isEnabled = enabled
        closeButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bars again after they were shown, for example by a swipe, once the window
        // regains focus.
        if (hasFocus && forceImmersiveMode) {
            enableImmersiveMode()
        }
    }

    override fun onPause() {
        // Playback is paused and restarted with the activity's lifecycle.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        adView?.start()
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        closeTimerAnimator?.cancel()
        closeTimerAnimator = null
        // The auto-close is posted on the close button, so it is removed there to keep it from
        // firing after destruction.
        endCardAutoCloseRunnable?.let {
            closeButton.removeCallbacks(it)
        }
        endCardAutoCloseRunnable = null
        adView?.release()
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
        val ad = fullscreenAd
        // Covers finishing without dismissAd; a configuration-change recreation is not finishing
        // and reports nothing.
        if (isFinishing && ad != null && dismissalPending) {
            ad.onAdDismissed()
        }
        fullscreenAd?.detachActivityCallbacks(activityCallbacks)
        fullscreenAd = null
    }

    /**
     * Places the progress bar at the bottom and adjusts ad container padding
     * so the progress bar doesn't overlap the ad content.
     */
    private fun updateCloseProgressPosition() {
        val params = closeProgressContainer.layoutParams as FrameLayout.LayoutParams
        // The bar sits at the bottom, where the insets listener can lift it above the navigation
        // bar.
        params.gravity = Gravity.BOTTOM
        closeProgressContainer.layoutParams = params
        
        // Adjust ad container padding after layout to ensure progress bar has been measured
        closeProgressContainer.post {
            adjustAdContainerForProgressBar()
        }
    }

    /**
     * Pads the bottom of the ad container by the height of the visible progress bar.
     */
    internal fun adjustAdContainerForProgressBar() {
        // Callbacks are attached before adContainer is assigned, so a timer started early must not
        // touch it.
        if (!::adContainer.isInitialized) return
        
        val progressBarHeight = if (closeProgressContainer.visibility == View.VISIBLE) {
            val height = closeProgressContainer.height
            // Before the first layout pass, height is 0, so the measured height is used instead.
            if (height > 0) height else closeProgressContainer.measuredHeight
        } else {
            0
        }
        
        // Add padding to ad container to account for progress bar space
        adContainer.setPadding(
            adContainer.paddingLeft,
            adContainer.paddingTop,
            adContainer.paddingRight,
            progressBarHeight
        )
    }

    companion object {
        /**
         * Intent extra key whose value is the registry id read in onCreate.
         */
        const val EXTRA_AD_INSTANCE_ID = "com.dorvador.sdk.mediation.dorvador.EXTRA_AD_INSTANCE_ID"

        /**
         * Builds an intent launching [AdFullScreenActivity] with the provided registry id.
         */
        fun buildIntent(context: Context, instanceId: String): Intent {
            // The id must be registered with AdFullscreenAdRegistry, or the activity finishes at
            // once.
            return Intent(context, AdFullScreenActivity::class.java).apply {
                putExtra(EXTRA_AD_INSTANCE_ID, instanceId)
            }
        }
    }
}
