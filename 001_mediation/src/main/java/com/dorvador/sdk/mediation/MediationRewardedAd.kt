package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

/**
 * [Ad] that represents a reward ad.
 */
@Keep
interface MediationRewardedAd : Ad {
    /**
     * Reward and video events arrive through this rewarded-specific callback type.
     */
    var mediationCallback: MediationRewardedCallback?

    /**
     * Shows the ad to the user.
     */
    fun showAd(context: Context)
}
