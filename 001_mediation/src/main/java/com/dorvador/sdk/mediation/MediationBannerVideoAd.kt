/*
 * Banner whose view plays video, with pause and resume so the host can control playback.
 */
package com.dorvador.sdk.mediation

import android.view.View

import androidx.annotation.Keep

@Keep
public interface MediationBannerVideoAd : Ad {

    public val view: View?
    public var mediationCallback: MediationCallback?
    public fun pause(): Unit
    public fun resume(): Unit
}
