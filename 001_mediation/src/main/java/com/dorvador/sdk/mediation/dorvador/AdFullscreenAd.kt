/*
 * Contract for a full-screen ad. It supplies resolved UI, orientation and reward settings and
 * builds its own view for a given context. It is also told when it is presented or dismissed, and
 * receives activity callbacks through attach and detach.
 */
package com.dorvador.sdk.mediation.dorvador

import android.content.Context

interface AdFullscreenAd {

    val instanceId: String

    fun resolvedUiConfig(): ResolvedUiConfig
    fun orientationPreference(): AdOrientationPreference
    fun rewardConfig(): RewardConfig

    fun createAdView(context: Context): DorvadorInterstitialAdView

    /* ---------------- LIFECYCLE ---------------- */

    fun onAdPresented()
    fun onAdDismissed()

    /* ---------------- ACTIVITY CALLBACKS ---------------- */

    fun attachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks)
    fun detachActivityCallbacks(callbacks: FullscreenAdActivityCallbacks)
}
