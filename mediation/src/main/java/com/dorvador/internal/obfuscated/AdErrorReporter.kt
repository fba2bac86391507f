package com.dorvador.internal.obfuscated

import com.dorvador.sdk.mediation.AdError
import com.dorvador.sdk.mediation.MediationAdLoadCallback
import com.dorvador.sdk.mediation.PrecisionType
import com.google.android.gms.ads.AdValue

/**
 * Tells a load callback that the load failed, with the SDK's error code and message.
 */
object AdErrorReporter {
    fun report(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) {
        callback?.onFailure(AdError(code, message))
    }

    fun reportError(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) =
        report(code, message, callback)

    fun notifyFailure(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) =
        report(code, message, callback)
}

/**
 * Tells a load callback that the load failed, with the SDK's error code and message.
 */
fun reportError(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) =
    AdErrorReporter.report(code, message, callback)

/**
 * Tells a carousel load callback that the load failed.
 */
object AdFailureReporter {
    fun report(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) =
        AdErrorReporter.report(code, message, callback)
}

/**
 * Tells a carousel load callback that the load failed.
 */
object FailureNotifier {
    fun notifyFailure(code: Int, message: String, callback: MediationAdLoadCallback<*, *>?) =
        AdErrorReporter.report(code, message, callback)
}

/**
 * The precision of a paid event's value, as the SDK's [PrecisionType]. The currency code must be
 * present; [label] names it in the error when it is not.
 */
object PrecisionResolver {
    fun resolve(currencyCode: String?, label: String, adValue: AdValue): PrecisionType {
        checkNotNull(currencyCode) { label }
        return PrecisionType.entries.getOrElse(adValue.precisionType) { PrecisionType.UNKNOWN }
    }
}
