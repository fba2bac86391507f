/*
 * Wraps an Ad Manager custom-format native ad for the mediation layer and delegates assets, media,
 * clicks, impressions and destruction straight to the wrapped ad. The mediationCallback property
 * stores nothing: its setter passes the value to fn, which the loader uses to update its own
 * callback.
 */
package com.dorvador.sdk.mediation.gam

import androidx.annotation.Keep
import com.dorvador.sdk.mediation.AdType
import com.dorvador.sdk.mediation.MediationCallback
import com.dorvador.sdk.mediation.MediationNativeCustomFormatAd
import com.dorvador.sdk.mediation.SDK
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

@Keep
class GAMNativeCustomFormatAd(
    private val ad: NativeCustomFormatAd,
    private val expiry: Long,
    private val fn: (MediationCallback?) -> Unit
) :
    MediationNativeCustomFormatAd {
    /**
     * Its getter always returns null, even after a set, because the live callback is held by
     * whoever supplied fn.
     */
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) = fn(value)

    override val adType: AdType = AdType.NATIVE_CUSTOM

    override val sdk: SDK = SDK.GAM

    /**
     * The loader passes configuration.ttl as expiry.
     */
    override val ttl: Long = expiry

    override val mediaContent: MediaContent?
        get() = ad.mediaContent

    override fun getImage(assetName: String): NativeAd.Image? {
        return ad.getImage(assetName)
    }

    override val displayOpenMeasurement: NativeCustomFormatAd.DisplayOpenMeasurement
        get() = ad.displayOpenMeasurement

    override fun getText(assetName: String): CharSequence? {
        return ad.getText(assetName)
    }

    override val customFormatId: String?
        get() = ad.customFormatId

    override val availableAssetNames: MutableList<String>?
        get() = ad.availableAssetNames

    override fun destroy() {
        ad.destroy()
    }

    /**
     * Reports a click on the named asset through the wrapped ad.
     */
    override fun performClick(assetName: String) {
        ad.performClick(assetName)
    }

    override fun recordImpression() {
        ad.recordImpression()
    }
}
