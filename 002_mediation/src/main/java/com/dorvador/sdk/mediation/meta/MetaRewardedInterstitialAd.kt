/*
 * Wraps a Meta rewarded interstitial as a MediationRewardedAd. loadAd creates the ad and an
 * anonymous listener, then starts the load; on success the listener passes this object to
 * callback.onSuccess and keeps the returned callback only if it is a MediationRewardedCallback.
 * That callback then receives clicks, impressions, completion and close. showAd and destroy both
 * act on the ad that loadAd created, and after destroy the reference is null.
 */
package com.dorvador.sdk.mediation.meta

import android.content.Context
import android.content.pm.ActivityInfo
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationRewardedAd
import com.dorvador.sdk.mediation.MediationRewardedCallback
import com.dorvador.sdk.mediation.SDK
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedInterstitialAd
import com.facebook.ads.RewardedInterstitialAdListener

class MetaRewardedInterstitialAd(
    private val mediationAdConfiguration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationRewardedAd, MediationCallback>
) : MediationRewardedAd {
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    /**
     * If onSuccess returns some other callback type, the as? cast leaves this null and every later
     * event is dropped.
     */
    override var mediationCallback: MediationRewardedCallback? = null

    fun loadAd() {
        rewardedInterstitialAd =
            RewardedInterstitialAd(mediationAdConfiguration.context, mediationAdConfiguration.adUnitId)

        val rewardedInterstitialAdListener: RewardedInterstitialAdListener = object : RewardedInterstitialAdListener {
            override fun onError(ad: Ad?, error: AdError) {
                // Meta's own error code and message are not passed on; the report always uses 205
                // and a fixed message.
                AdErrorReporter.reportError(
                    205,
                    "Failed to load ad",
                    callback
                )
            }

            override fun onAdLoaded(ad: Ad?) {
                mediationCallback = callback.onSuccess(this@MetaRewardedInterstitialAd) as? MediationRewardedCallback
            }

            override fun onAdClicked(ad: Ad?) {
                mediationCallback?.onAdClicked()
            }

            override fun onLoggingImpression(ad: Ad?) {
                mediationCallback?.onAdImpression()
            }

            override fun onRewardedInterstitialCompleted() {
                mediationCallback?.onVideoComplete()
            }

            override fun onRewardedInterstitialClosed() {
                mediationCallback?.onVideoClosed()
            }
        }
        rewardedInterstitialAd?.loadAd(
            rewardedInterstitialAd?.buildLoadAdConfig()?.withAdListener(rewardedInterstitialAdListener)?.build()
        )

    }


    /**
     * Does nothing if loadAd never ran or destroy already cleared the ad.
     */
    override fun showAd(context: Context) {
        rewardedInterstitialAd?.show(rewardedInterstitialAd?.buildShowAdConfig()
            ?.withAppOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            ?.build())
    }

    override val adType: AdType get() = AdType.REWARDED

    override val sdk: SDK get() = SDK.META

    /**
     * Read from the configuration on every access rather than stored.
     */
    override val ttl: Long get() = mediationAdConfiguration.ttl
    override fun destroy() {
        rewardedInterstitialAd?.destroy()
        rewardedInterstitialAd = null
    }
}
