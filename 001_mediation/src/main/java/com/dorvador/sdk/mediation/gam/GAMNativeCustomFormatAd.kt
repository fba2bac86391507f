/*
 * Wraps a Google Mobile Ads NativeCustomFormatAd as a MediationNativeCustomFormatAd and passes
 * asset lookups, clicks, impressions, open measurement and destroy straight to the wrapped ad.
 * Callback ownership is pushed outward: any value assigned to mediationCallback goes to the fn
 * lambda given by the creator. The ad type and SDK values are fixed, and ttl comes from the
 * constructor's expiry.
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
internal class GAMNativeCustomFormatAd(
    private val ad: NativeCustomFormatAd,
    private val expiry: Long,
    private val fn: (MediationCallback?) -> Unit,
) :
    MediationNativeCustomFormatAd {
    override val mediaContent: MediaContent?
        get() = ad.mediaContent

    override fun getImage(assetName: String): NativeAd.Image? =
        ad.getImage(assetName)

    override fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement =
        ad.displayOpenMeasurement

    override fun getText(assetName: String): CharSequence? =
        ad.getText(assetName)

    override fun getCustomFormatId(): String? =
        ad.customFormatId

    override val availableAssetNames: List<String>?
        get() = ad.availableAssetNames

    override fun destroy() {
        ad.destroy()
    }

    override fun performClick(assetName: String) {
        ad.performClick(assetName)
    }

    override fun recordImpression() {
        ad.recordImpression()
    }

    // The callback is handed to the loader and not kept here.
    override var mediationCallback: MediationCallback?
        get() = null
        set(value) {
            // Reading the property back always returns null, even after a value has been assigned.
            fn.invoke(value)
        }

    override val adType: AdType =
        AdType.NATIVE_CUSTOM

    override val sdk: SDK =
        SDK.GAM

    /**
     * Copied once from expiry when the object is built.
     */
    override val ttl: Long = expiry

    /**
     * This wrapper reports no eCPM; adUnit below is likewise always null.
     */
    override val eCPM: Double?
        get() = null

    override val adUnit: String?
        get() = null


}
