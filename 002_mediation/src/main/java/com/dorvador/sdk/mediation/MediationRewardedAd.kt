/*
 * A rewarded ad that reports through a rewarded callback and is shown with a Context.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import androidx.annotation.Keep

@Keep interface MediationRewardedAd: Ad {
    var mediationCallback: MediationRewardedCallback?
    fun showAd(context: Context)

}
