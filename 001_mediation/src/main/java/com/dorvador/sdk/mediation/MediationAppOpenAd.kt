/*
 * App-open ad shown through showAd; its events go to the nullable mediationCallback.
 */
package com.dorvador.sdk.mediation

import android.content.Context

import androidx.annotation.Keep

@Keep
public interface MediationAppOpenAd : Ad {

    public fun showAd(context: Context)
    public var mediationCallback: MediationAppOpenCallback?
}
