/*
 * Loads a Vungle banner and exposes it to the mediation layer as a view. When header bidding is on
 * and a bid token is given, the banner comes from a bid fetched through LiftoffApiService;
 * otherwise it uses a plain SDK load. On load, the banner is placed in a centered FrameLayout
 * sized to the resolved ad size, and view returns that container; before loading, view is null.
 * After load, impression and click events go to the callback returned by onSuccess, while load and
 * play failures both go to the load callback.
 */
package com.dorvador.sdk.mediation.liftoff

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dpToPx
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

class LiftoffBannerAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, BannerAdListener {

    override var mediationCallback: MediationCallback? = null

    private var bannerView: VungleBannerView? = null
    private var adBidPrice: Double? = null
    /**
     * Container handed out by view; it exists only after onAdLoaded.
     */
    private var mWrappedAdView: FrameLayout? = null
    private var bannerAd: VungleBannerView? = null

    override val adType: AdType get() = AdType.BANNER
    override val sdk: SDK get() = SDK.LIFTOFF
    override val ttl: Long get() = configuration.ttl
    override val eCPM: Double? get() = adBidPrice
    override val view: View? get() = mWrappedAdView

    /**
     * The bid price is kept as eCPM only on the bidding path. Here let yields the result of load,
     * so a null bannerAd would also fall through to the 206 report, just like a missing bid.
     */
    fun loadAd(bidToken: String?) {
        bannerAd = VungleBannerView(configuration.context, configuration.adUnitId, getVungleAdSize())

        bannerAd?.adListener = this

        if (configuration.isHeadersBinding && bidToken != null) {
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue(
                error = { callback.onFailure(AdError(204, it.message)) },
                success = { response ->
                    response?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.let {
                        adBidPrice = it.price
                        bannerAd?.load(it.adm)
                    } ?: AdErrorReporter.notifyFailure(206, "Invalid bid", callback)
                }
            )
        } else {
            bannerAd?.load()
        }
    }

    /**
     * Uses only the first configured size and asks the SDK for a valid size matching its width and
     * height for this placement. With a null or empty size list it falls back to
     * VungleAdSize.BANNER. It is called at load and again in onAdLoaded, so both calls agree as
     * long as the configuration is unchanged.
     */
    fun getVungleAdSize(): VungleAdSize {
        return configuration.adSize?.firstOrNull()?.let {
            VungleAdSize.getValidAdSizeFromSize(it.width, it.height, configuration.adUnitId)
        } ?: VungleAdSize.BANNER
    }

    /**
     * Once onAdEnd has cleared bannerAd, this call does nothing.
     */
    override fun destroy() {
        bannerAd?.finishAd()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        bannerView = bannerAd
        val context = configuration.context
        val vungleAdSize = getVungleAdSize()
        // Wrap the banner in a centered container sized to the ad
        mWrappedAdView = FrameLayout(context).apply {
            // For example, a 320 by 50 ad size gives a container of dpToPx(320) by dpToPx(50)
            // pixels, with the banner centered in it.
            layoutParams = FrameLayout.LayoutParams(
                context.dpToPx(vungleAdSize.width),
                context.dpToPx(vungleAdSize.height),
                Gravity.CENTER
            )
        }
        mWrappedAdView?.addView(bannerView)
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) = Unit

    /**
     * Detaches the listener and drops the reference, so later SDK events and destroy no longer
     * reach this banner, though the wrapper view and bannerView still hold it.
     */
    override fun onAdEnd(baseAd: BaseAd) {
        bannerAd?.adListener = null
        bannerAd = null
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) =
        callback.onFailure(AdError(adError.code, adError.errorMessage))

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) =
        callback.onFailure(AdError(adError.code, adError.errorMessage))

    override fun onAdStart(baseAd: BaseAd) = Unit
}
