/*
 * Declares a mediated native custom format ad whose assets are addressed by name. The names from
 * getAvailableAssetNames are the keys passed to getText, getImage and performClick.
 */
package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

/**
 * [Ad] that represents a native custom format ad.
 */
@Keep
interface MediationNativeCustomFormatAd : Ad {
    var mediationCallback: MediationCallback?

    val mediaContent: MediaContent?
    fun performClick(assetName: String)
    fun getImage(assetName: String): NativeAd.Image?
    fun getText(assetName: String): CharSequence?
    fun getCustomFormatId(): String?
    fun getAvailableAssetNames(): List<String>?
    fun recordImpression()
    override fun destroy()
    /**
     * Unlike the other accessors, this returns a non-null type, so every implementation must
     * supply a measurement object.
     */
    fun getDisplayOpenMeasurement(): NativeCustomFormatAd.DisplayOpenMeasurement
}
