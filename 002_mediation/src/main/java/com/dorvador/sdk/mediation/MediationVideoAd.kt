/*
 * A video ad that reports through a video callback and is shown with a Context.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep interface MediationVideoAd: Ad {
    var mediationCallback: MediationVideoCallback?
    fun showAd(context: Context)

}
