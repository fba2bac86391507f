/*
 * Adapts one loaded DorvaDor ad to the native mapper contract. The init block copies the ad's
 * text, icon, branding, eCPM, main image and landing URL into the mapper's properties, and builds
 * a DorvaDorMediaView that shows the main image. Click and impression calls then forward to
 * mediationCallback, if it is set, and send the ad's tracking URLs through adLoader.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.MediationAdConfiguration
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeAdMapper
import com.dorvador.sdk.mediation.PrecisionType
import com.dorvador.sdk.mediation.SDK
import com.dorvador.sdk.mediation.calculateRevenue
import com.dorvador.sdk.mediation.dorvador.view.DorvaDorMediaView
import com.dorvador.sdk.mediation.dorvador.view.MediaContent

/**
 * Wraps a loaded DorvaDor native ad for mediation.
 */
private class DorvaDorLoadedNativeMapper(
    private val configuration: MediationAdConfiguration,
    private val ad: Ad,
    private val adLoader: AdLoader
) : MediationNativeAdMapper() {

    override var mediationCallback: MediationCallback? = null

    init {
        headline = ad.title

        body = ad.body

        callToAction = ad.cta

        icon = ad.logo

        dspBranding = ad.dspBranding

        mediaView = DorvaDorMediaView(configuration.context).apply {
            setMediaContent(MediaContent(ad.mainImage))
        }

        ecpm = ad.ecpm

        mainImage = ad.mainImage

        destUrl = ad.destUrl
        openUrlInApp = ad.openUrlInApp

        overrideClickHandling = false
    }

    /**
     * Left empty, so untracking a view changes neither this mapper's state nor its tracking.
     */
    override fun untrackView() { }

    private var impressionTracked = false

    override fun trackClick() {
        mediationCallback?.onAdClicked()
        ad.tracking?.click?.forEach { adLoader.trackUrl(it) }
    }

    override fun trackImpression() {
        // Only the first call tracks. Repeated impression calls return here, so the paid event,
        // built from the eCPM with 0.0 when it is missing, is sent once.
        if (impressionTracked) return
        impressionTracked = true
        mediationCallback?.onAdImpression()
        ad.tracking?.impression?.forEach { adLoader.trackUrl(it) }
        mediationCallback?.onPaidEvent(
            calculateRevenue(ad.ecpm ?: 0.0, SDK.DORVADOR),
            resolveAdUnitId(ad, configuration),
            "DORVADOR",
            ad.cur.toString(),
            PrecisionType.ESTIMATED
        )
    }
}
