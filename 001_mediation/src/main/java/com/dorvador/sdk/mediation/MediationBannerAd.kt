/*
 * Banner ad that exposes its view, which may be null, and a settable callback.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

@Keep
public interface MediationBannerAd : Ad {

    public val view: View?
    public var mediationCallback: MediationCallback?
}
