/*
 * Defines what a fullscreen ad instance provides: a lookup ID, a view that may be null, lifecycle
 * hooks, display and reward settings, and paired attaching and detaching of activity callbacks.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context

/**
 * Contract for fullscreen ad instances.
 */
interface AdFullscreenAd {
    val instanceId: String
    fun createAdView(context: Context): DorvadorInterstitialAdView?
    fun onAdPresented()
    fun onAdDismissed()
    fun destroy()
    fun resolvedUiConfig(): ResolvedUiConfig
    fun orientationPreference(): AdOrientationPreference
    fun rewardConfig(): RewardConfig?
    fun attachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks)
    fun detachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks)
}
