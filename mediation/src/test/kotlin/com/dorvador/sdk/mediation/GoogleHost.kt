package com.dorvador.sdk.mediation

import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback

/**
 * The Google Mobile Ads SDK's side of one mediation load of a custom adapter: what the adapter
 * answered, and the clicks and impressions it reported through the callback onSuccess returned.
 */
internal class GoogleHost<A, C> : MediationAdLoadCallback<A, C> {
    var ad: A? = null
    val errors = mutableListOf<Int>()
    val reports = mutableListOf<String>()
    private val adCallback = object : MediationBannerAdCallback, MediationInterstitialAdCallback, MediationNativeAdCallback {
        override fun reportAdClicked() { reports.add("clicked") }
        override fun reportAdImpression() { reports.add("impression") }
        override fun onAdFailedToShow(adError: AdError) { reports.add("failed to show ${adError.code}") }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(ad: A): C { this.ad = ad; return adCallback as C }
    override fun onFailure(adError: AdError) { errors.add(adError.code) }

    fun await() = apply { awaitMain { ad != null || errors.isNotEmpty() } }
}

/** The class an ad unit's mediation group names, made as the Google Mobile Ads SDK makes it. */
internal fun customAdapter(className: String): Adapter =
    Class.forName(className).getDeclaredConstructor().newInstance() as Adapter

/** The server parameter bundle: the mediation group's JSON string under "parameter". */
internal fun serverParameters(json: String) = Bundle().apply { putString("parameter", json) }

/** Loads [placement] from DorvaDor and waits until the load's backfill has cached another ad. */
internal fun fillCache(placement: String) {
    load(placement)
    awaitMain { AdsCache.exists(placement) }
}
