/*
 * App-open ad contract: showing it and holding its optional callback.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
interface MediationAppOpenAd : Ad {
    fun showAd(context: Context)
    var mediationCallback: MediationAppOpenCallback?
}
