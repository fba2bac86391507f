/*
 * Calls a refresh callback on a repeating main-thread timer, but only while the banner view is
 * really on screen. One runnable re-posts itself through the handler each interval. The shared
 * isRunning flag both gates each tick and decides whether another tick is scheduled.
 */
package com.dorvador.sdk.mediation

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import java.util.concurrent.TimeUnit

internal class BannerRefreshController(
    refreshIntervalSeconds: Int?,
    private val viewProvider: () -> View?,
    private val onRefresh: () -> Unit,
) {
    // A missing or non-positive interval disables refresh; shorter intervals are raised to 15 seconds.
    internal val refreshIntervalMillis = refreshIntervalSeconds
        ?.takeIf { it > 0 }
        ?.coerceAtLeast(15)
        ?.let { TimeUnit.SECONDS.toMillis(it.toLong()) }
        ?: 0L
    internal val handler = Handler(Looper.getMainLooper())
    internal var isRunning = false

    internal val refreshRunnable = object : Runnable {
        override fun run() {
            if (!isRunning) return
            if (isViewVisible(viewProvider())) {
                onRefresh()
            }
            // isRunning is checked again after onRefresh, so a callback that clears it ends the
            // loop.
            if (isRunning) {
                handler.postDelayed(this, refreshIntervalMillis)
            }
        }
    }

    private fun isViewVisible(view: View?): Boolean {
        // A null view only skips this tick's refresh; the loop keeps running.
        if (view == null || !view.isAttachedToWindow || !view.isShown || view.windowVisibility != View.VISIBLE) {
            return false
        }
        val visibleRect = Rect()
        return view.getGlobalVisibleRect(visibleRect) &&
            visibleRect.width() > 0 &&
            visibleRect.height() > 0
    }
}
