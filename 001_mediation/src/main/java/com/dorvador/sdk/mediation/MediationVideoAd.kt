package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep
interface MediationVideoAd : Ad {
    /**
     * MediationVideoCallback declares no members beyond those of MediationCallback.
     */
    var mediationCallback: MediationVideoCallback?

    /**
     * Shows the ad to the user.
     */
    fun showAd(context: Context)
}
