/*
 * Banner ad contract exposing an optional view and a settable callback.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

@Keep
interface MediationBannerAd : Ad {
    val view: View?
    var mediationCallback: MediationCallback?
}
