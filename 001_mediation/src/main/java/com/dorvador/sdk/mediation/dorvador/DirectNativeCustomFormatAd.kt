/*
 * Wraps a custom-format native ad so that sdk reports the direct value. Asset lookup, media
 * content, open measurement, click calls and impression calls go straight to the wrapped ad. Apart
 * from adType, sdk and ttl nothing is stored here, so each read reflects delegate's current state,
 * and a callback assigned here lands on delegate.
 */
package com.dorvador.sdk.mediation.dorvador

import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * Custom-format ad that reports SDK.DORVADOR_DIRECT. adType and ttl are fixed at construction; every
 * other member forwards to delegate.
 */
internal class DirectNativeCustomFormatAd(val delegate: MediationNativeCustomFormatAd) : MediationNativeCustomFormatAd {
    override val adType: AdType = delegate.adType

    override val sdk: SDK = SDK.DORVADOR_DIRECT

    override val ttl: Long = delegate.ttl

    override var mediationCallback: MediationCallback?
        get() = delegate.mediationCallback
        set(value) {
            delegate.mediationCallback = value
        }

    override val eCPM: Double?
        get() = delegate.eCPM

    override val adUnit: String?
        get() = delegate.adUnit

    override val mediaContent: MediaContent? get() = delegate.mediaContent

    /**
     * assetName is passed on unchanged, so for a missing asset the result is whatever delegate
     * returns, which the nullable type allows to be null.
     */
    override fun getImage(assetName: String): NativeAd.Image? = delegate.getImage(assetName)

    override val displayOpenMeasurement: NativeCustomFormatAd.DisplayOpenMeasurement get() = delegate.displayOpenMeasurement

    override fun getText(assetName: String): CharSequence? = delegate.getText(assetName)

    override val customFormatId: String? get() = delegate.customFormatId

    override val availableAssetNames: List<String>? get() = delegate.availableAssetNames

    /**
     * These expression bodies return delegate's result type, so they keep delegate's signature
     * without adding behaviour.
     */
    override fun performClick(assetName: String) = delegate.performClick(assetName)

    override fun recordImpression() = delegate.recordImpression()

    override fun destroy() {
        delegate.destroy()
    }
}
