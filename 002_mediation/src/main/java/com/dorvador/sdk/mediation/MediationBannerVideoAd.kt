/*
 * Banner video ad: optional view, settable callback, and pause and resume controls.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

@Keep
interface MediationBannerVideoAd : Ad {
    val view: View?
    var mediationCallback: MediationCallback?
    fun pause()
    fun resume()
}
