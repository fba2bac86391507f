/*
 * Adapts a Vungle SDK native ad to the mediation native-ad model. Either loadAd overload creates
 * the SDK ad with this object as listener, and the token overload may first fetch a header bid and
 * load its markup. When the SDK reports the load, three locally built views are registered and
 * this object is passed to onSuccess. The text, rating and icon properties then read straight from
 * the SDK ad, and clicks and impressions reach the returned mediation callback.
 */
package com.dorvador.sdk.mediation.liftoff

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAd
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.dorvador.DSPBranding
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.NativeAdListener
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView

class LiftoffNativeAd(
    private val configuration: MediationAdConfiguration,
    private val callback: MediationAdLoadCallback<MediationNativeAd, MediationCallback>
) : MediationNativeAd(), NativeAdListener {

    override var mediationCallback: MediationCallback? = null
    override val adType: AdType
        get() = AdType.NATIVE
    override val sdk: SDK
        get() = SDK.LIFTOFF
    override val ttl: Long
        get() = configuration.ttl
    /**
     * Null until a loadAd overload runs, so every getter that reads through it returns null before
     * then.
     */
    private var nativeAd: NativeAd? = null
    override val headLine: String?
        get() = nativeAd?.adTitle
    override val callToAction: String?
        get() = nativeAd?.adCallToActionText
    override val body: String?
        get() = nativeAd?.adBodyText
    override val logo: String?
        get() = nativeAd?.appIcon
    override val mediaView: View?
        get() = mv
    override val imageURL: String?
        get() = nativeAd?.appIcon
    override val landingUrl: String?
        get() = null
    override val starRating: Double?
        get() = nativeAd?.adStarRating
    override val advertiser: String?
        get() = nativeAd?.adSponsoredText
    override val dspBranding: DSPBranding?
    get() = null
    override val eCPM: Double?
        get() = adBidPrice
    override val overrideImpressionHandling: Boolean
        get() = true
    override val overrideClickHandling: Boolean
        get() = true

    /**
     * Built once from the configuration context. mv is also what mediaView exposes, and all three
     * are registered with the SDK in onAdLoaded.
     */
    val mv = MediaView(configuration.context)
    val frml = FrameLayout(configuration.context)
    val iconv = ImageView(configuration.context)
    private var adBidPrice: Double? = null


    fun loadAd() {
        nativeAd = NativeAd(configuration.context, configuration.adUnitId)
        nativeAd?.adListener = this
        nativeAd?.load()
    }
    fun loadAd(bidToken: String?) {
        nativeAd = NativeAd(configuration.context, configuration.adUnitId)
        nativeAd?.adListener = this
        if (configuration.isHeadersBinding && bidToken != null) {
            // Failures from the enqueue helper (HTTP 204, another non-2xx status or a network
            // error) all map to code 204.
            LiftoffApiService.getAd(configuration.adUnitId, bidToken).enqueue({
                callback.onFailure(
                    AdError(
                        204, it.message
                    )
                )
            }, {
                // also returns the bid itself, so the elvis branch runs only when the response has
                // no seat or no bid. Otherwise the first bid's price becomes the eCPM and its adm
                // markup is loaded.
                it?.seatbid?.firstOrNull()?.bid?.firstOrNull()?.also { bidDetails ->
                    adBidPrice = bidDetails.price
                    nativeAd?.load(bidDetails.adm)
                } ?: callback.onFailure(AdError(204, "No bid in response"))
            })
        } else {
            nativeAd?.load()
        }

    }

    override fun destroy() {
        // Unbinds the registered views, but the nativeAd reference itself is kept.
        nativeAd?.unregisterView()
    }

    override fun onAdClicked(baseAd: BaseAd) {
        mediationCallback?.onAdClicked()
    }

    override fun recordImpression() {
        super.recordImpression()
        mediationCallback?.onAdImpression()
    }

    override fun recordClicks() {
        super.recordClicks()
        mediationCallback?.onAdClicked()
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        callback.onFailure(adError.run{AdError(code, errorMessage)})
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // A play failure is reported through the load callback's onFailure, the same as a load
        // failure.
        callback.onFailure(adError.run{AdError(code, errorMessage)})
    }

    override fun onAdImpression(baseAd: BaseAd) {
        mediationCallback?.onAdImpression()
    }

        override fun onAdLeftApplication(baseAd: BaseAd) {

    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // Views are registered before onSuccess, so they are already bound to the SDK ad when the
        // host receives it. frml is the root, mv the media, iconv the icon, and all three are
        // clickable.
        nativeAd?.registerViewForInteraction(
            frml,
            mv,
            iconv,
            listOf<View>(mv, frml, iconv))
        mediationCallback = callback.onSuccess(this)
    }

    override fun onAdStart(baseAd: BaseAd) {

    }

}
