/*
 * Loads a banner by first asking Amazon for a bid and then serving it through a Google Ad Manager
 * view. loadAd bids on the first configured size. If the bid fails, it hands the request to
 * GAMBannerAd. If it succeeds and mmPartner is "GAM", createGamRequest loads an AdManagerAdView
 * using the bid's targeting. When that view loads, the eCPM is set and callback.onSuccess returns
 * the MediationCallback. Later clicks and impressions are sent to that callback, and each
 * impression also reports revenue.
 */
package com.dorvador.sdk.mediation.amazon

import android.view.View
import com.dorvador.internal.obfuscated.AdErrorReporter
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.MediationBannerAd
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.getRevenuePerImpression
import com.dorvador.sdk.mediation.gam.GAMBannerAd
import com.dorvador.sdk.mediation.util.log
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdBannerListener
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.DTBAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView

class AmazonBannerAd(
  private val configuration: MediationAdConfiguration,
  private val callback: MediationAdLoadCallback<MediationBannerAd, MediationCallback>
) : MediationBannerAd, DTBAdBannerListener {

  /**
   * Created in createGamRequest and returned by view. It is null before a successful bid and after
   * destroy.
   */
  private var adView: AdManagerAdView? = null
  private var dtbAdView: DTBAdView? = null
  /**
   * Set only when the GAM ad loads. Until then, revenue reports use 0.0.
   */
  private var adBidPrice: Double? = null
  /**
   * Holds what callback.onSuccess returned. Clicks or impressions before a successful load go
   * nowhere.
   */
  override var mediationCallback: MediationCallback? = null

  override val view: View? get() {
    return adView
  }

  override val adUnit: String? get() {
    return super.adUnit
  }

  override val adType: AdType get() {
    return AdType.BANNER
  }

  override val sdk: SDK get() {
    return SDK.AMAZON
  }

  override val ttl: Long get() {
    return configuration.ttl
  }

  override val eCPM: Double? get() {
    return adBidPrice
  }

  /**
   * Of the Amazon banner listener callbacks, only the click and impression callbacks forward
   * anything.
   */
  override fun onAdLoaded(view: View?) {
  }

  override fun onAdFailed(view: View?) {
  }

  override fun onAdClicked(view: View?) {
    mediationCallback?.onAdClicked()
  }

  override fun onAdLeftApplication(view: View?) {
  }

  override fun onAdOpen(view: View?) {
  }

  override fun onAdClosed(view: View?) {
  }

  /**
   * sdk is always SDK.AMAZON, so the reported network name is "AMAZON".
   */
  override fun onImpressionFired(view: View?) {
    mediationCallback?.onAdImpression()
    log("$adBidPrice", "amazon impression revenue")
    mediationCallback?.onAdRevenuePaid(
      getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
      configuration.adUnitId,
      sdk.name
    )
  }

  fun loadAd() {
    // The bid uses only the first size, while the GAM view later takes every size. A null or empty
    // list gives null here and leads to error 304.
    val size = configuration.adSize?.firstOrNull()
    if (size != null) {
      val adLoader = DTBAdRequest()
      adLoader.setSizes(DTBAdSize(size.width, size.height, size.id))
      adLoader.loadAd(object : DTBAdCallback {
        override fun onFailure(error: AdError) {
          // A bid failure passes the same callback to a new GAMBannerAd, so that object reports
          // the result, not this one.
          GAMBannerAd(configuration, callback).loadAd()
        }

        override fun onSuccess(response: DTBAdResponse) {
          // Any mmPartner other than "GAM", including null, reports 305 and loads nothing.
          when (configuration.mmPartner) {
            "GAM" -> createGamRequest(response)

            else -> {
              AdErrorReporter.report(
                305,
                "Bidder partner undefined or unsupported",
                callback
              )
            }

          }
        }

      })
    } else {
      AdErrorReporter.report(
        304,
        "Ad sizes absent",
        callback
      )
    }
  }

  private fun createGamRequest(response: DTBAdResponse) {
    //adapter to load gam banner ad
    adView = AdManagerAdView(configuration.context)
    // The builder starts from the bid response, so the GAM request carries Amazon's bid targeting
    // before any custom targeting is added.
    val builder = DTBAdUtil.createAdManagerAdRequestBuilder(
      response
    )
    configuration.customTargetingValues?.let {
      it.forEach {
        builder.addCustomTargeting(it.key, it.value)
      }
    }
    val adLoader = builder.build()
    val gamAdListener = object : AdListener() {
      override fun onAdLoaded() {
        // The price is worked out only once GAM fills. For example, a matching entry with eCpm 1.5
        // gives 1.5, and no match gives 0.0.
        adBidPrice = configuration.getECPMFromPricePoints(response)
        // The value returned by onSuccess is the channel used for every later click, impression
        // and revenue event.
        mediationCallback = (
          this@AmazonBannerAd.callback.onSuccess(
            this@AmazonBannerAd
          )
        )
      }

      override fun onAdClicked() {
        // Code to be executed when the user clicks on an ad.
        mediationCallback?.onAdClicked()

      }

      // A GAM load failure is reported as 306 with GAM's message. There is no further fallback at
      // this step.
      override fun onAdFailedToLoad(adError: LoadAdError) {
        // Code to be executed when an ad request fails.
        callback.onFailure(
          com.dorvador.sdk.mediation.AdError(
            306,
            adError.message
          )
        )
      }

      // Does the same impression and revenue reporting as onImpressionFired.
      override fun onAdImpression() {
        // Code to be executed when an impression is recorded
        // for an ad.
        mediationCallback?.onAdImpression()
        log("$adBidPrice", "amazon impression revenue")
        mediationCallback?.onAdRevenuePaid(
          getRevenuePerImpression(adBidPrice ?: 0.0, sdk),
          configuration.adUnitId,
          sdk.name
        )

      }
    }

    // loadAd only got here with a non-null size list that has a first entry, so the !! cannot hit
    // null on that path.
    adView?.setAdSizes(*configuration.adSize?.map { AdSize(it.width, it.height) }?.toTypedArray()!!)
    adView?.adUnitId = configuration.adUnitId
    // The listener is attached before loadAd, so load results are caught.
    adView?.adListener = gamAdListener
    adView?.loadAd(adLoader)
  }

  /**
   * Clearing adView makes view return null. adBidPrice and mediationCallback are left as they
   * were.
   */
  override fun destroy() {
    adView?.destroy()
    adView = null
    dtbAdView?.destroy()
  }
}
