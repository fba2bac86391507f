package com.dorvador.sdk.mediation

import androidx.annotation.Keep
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.NativeAd.Image
import com.google.android.gms.ads.nativead.NativeCustomFormatAd.DisplayOpenMeasurement

/**
 * Keep preserves this interface's name and members through code shrinking.
 */
@Keep interface MediationNativeCustomFormatAd : Ad {

    /**
     * This is nullable, so implementations must tolerate events arriving before a callback is set.
     */
    var mediationCallback: MediationCallback?

    /** Returns a list of the custom asset names in the ad. */
    val availableAssetNames: List<String>?

    fun getText(assetName: String): CharSequence?

    fun getImage(assetName: String): Image?

    val mediaContent: MediaContent?

    val customFormatId: String?

    override fun destroy()

    /**
     * Records an impression for this ad.
     */
    fun recordImpression()

    /**
     * Performs a click on the given asset.
     *
     * @param assetName the name of the asset to be clicked.
     */
    fun performClick(assetName: String)

    /**
     * Returns the [DisplayOpenMeasurement] object used to measure the ad with Open Measurement.
     */
    val displayOpenMeasurement: DisplayOpenMeasurement

}
