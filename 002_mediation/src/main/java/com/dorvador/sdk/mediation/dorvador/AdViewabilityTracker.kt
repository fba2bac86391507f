/*
 * Decides whether an ad view stays at least thresholdPercent visible for requiredDurationMs in a
 * row before timeoutMs passes since startTime. check measures the view, extends or resets the
 * visible streak and re-posts itself on the view every 100 ms. Success or failure sets finished,
 * logs through DorvadorViewabilityLogger and then calls onComplete, so the result is reported at
 * most once.
 */
package com.dorvador.sdk.mediation.dorvador

import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import kotlin.math.roundToInt

internal class AdViewabilityTracker(
    private val view: View,
    private val config: ViewabilityConfig,
    private val onComplete: (() -> Unit)?,
) {
    private val visibleRect = Rect()
    /**
     * Uptime origin for the timeout; check fails with timeout once uptimeMillis minus this reaches
     * timeoutMs.
     */
    internal var startTime = 0L
    private var visibleStartTime: Long? = null
    private var visibleDurationMs = 0L
    private var visiblePercent = 0
    private var lastReason: String? = null
    private var finished = false

    private val checkRunnable = object : Runnable {
        override fun run() {
            check()
        }
    }

    // Measures once and re-polls every 100 ms until success, failure or timeout.
    fun check() {
        if (finished) return

        val now = SystemClock.uptimeMillis()
        val measurement = measure(view, visibleRect)
        visiblePercent = measurement.percent
        if (!measurement.measurable) {
            // An unmeasurable view breaks the streak. Only detachment ends tracking at once;
            // zero_size keeps polling until the timeout.
            visibleStartTime = null
            lastReason = measurement.reason
            if (lastReason == "detached_before_threshold") {
                failure("detached_before_threshold")
                return
            }
        } else if (visiblePercent >= config.thresholdPercent) {
            lastReason = null
            // The first qualifying check only starts the streak. For example, with 1000 ms
            // required, a view that first qualifies at uptime 5000 succeeds on the first check at
            // or after 6000.
            val currentVisibleStart = visibleStartTime ?: now.also { visibleStartTime = it }
            visibleDurationMs = now - currentVisibleStart
            if (visibleDurationMs >= config.requiredDurationMs) {
                success()
                return
            }
        } else {
            visibleStartTime = null
            visibleDurationMs = 0L
        }

        // Timeout is tested after the streak, so a streak that completes on the timeout check
        // still succeeds.
        if (now - startTime >= config.timeoutMs) {
            failure("timeout")
            return
        }

        view.postDelayed(checkRunnable, 100L)
    }

    private fun success() {
        if (finished) return
        finished = true
        view.removeCallbacks(checkRunnable)
        DorvadorViewabilityLogger.logResult(
            config = config,
            status = "success",
            visiblePercent = visiblePercent,
            visibleDurationMs = visibleDurationMs,
            reason = null,
        )
        onComplete?.invoke()
    }

    fun failure(reason: String) {
        if (finished) return
        finished = true
        view.removeCallbacks(checkRunnable)
        // A timeout is reported as zero_size when lastReason still holds that value. It is
        // reported as never_measured when the final percent and streak are both zero.
        val finalReason = when {
            reason == "timeout" && lastReason == "zero_size" -> "zero_size"
            reason == "timeout" && visiblePercent == 0 && visibleDurationMs == 0L -> "never_measured"
            else -> reason
        }
        DorvadorViewabilityLogger.logResult(
            config = config,
            status = "failure",
            visiblePercent = visiblePercent,
            visibleDurationMs = visibleDurationMs,
            reason = finalReason,
        )
        onComplete?.invoke()
    }

    companion object {
        internal fun measure(view: View, visibleRect: Rect): ViewabilityMeasurement {
            // Order matters here. Detachment is the only fatal case, and hidden or fully
            // off-screen views count as measurable at 0 percent. Zero size is unmeasurable, so
            // totalArea below is never zero.
            if (!view.isAttachedToWindow) {
                return ViewabilityMeasurement(
                    percent = 0,
                    measurable = false,
                    reason = "detached_before_threshold",
                )
            }
            if (!view.isShown || view.windowVisibility != View.VISIBLE) {
                return ViewabilityMeasurement(percent = 0, measurable = true, reason = null)
            }
            if (view.width <= 0 || view.height <= 0) {
                return ViewabilityMeasurement(percent = 0, measurable = false, reason = "zero_size")
            }
            if (!view.getGlobalVisibleRect(visibleRect)) {
                return ViewabilityMeasurement(percent = 0, measurable = true, reason = null)
            }

            val visibleArea = visibleRect.width().toLong() * visibleRect.height().toLong()
            val totalArea = view.width.toLong() * view.height.toLong()
            // For example, a 300x250 view showing 300x125 gives 37500 / 75000 = 50 percent, which
            // meets the 50 percent threshold.
            val percent = ((visibleArea.toDouble() / totalArea.toDouble()) * 100.0).roundToInt()
                .coerceIn(0, 100)
            return ViewabilityMeasurement(percent = percent, measurable = true, reason = null)
        }
    }
}
