/*
 * Receives a partner SDK's initialization result, logs it as an INIT_RESPONSE event with an empty
 * request id, and resumes the waiting coroutine with an AdapterStatus.
 */
package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SdkInitializationCallback(
    private val adPartnerSdk: SDK,
    private val continuation: CancellableContinuation<AdapterStatus>,
    private val configuration: MediationConfiguration
) : InitializationCompleteCallback {

    override fun onInitializationSucceeded() {
        AdLogger.logEvent(
            "", EventType.INIT_RESPONSE,
            sdk = adPartnerSdk,
            params = mapOf("sdkKey" to configuration.id)
        )
        // The status name is the SDK's string form; true marks a successful start.
        continuation.resume(AdapterStatus("$adPartnerSdk", true))
    }

    override fun onInitializationFailed(errorMessage: String?) {
        AdLogger.logEvent(
            "", EventType.INIT_RESPONSE,
            sdk = adPartnerSdk,
            params = mapOf(
                "errorLog" to "$errorMessage",
                "sdkKey" to configuration.id,
                "sdkName" to "$adPartnerSdk",
            )
        )
        // Failure still resumes normally, so the caller sees false rather than an exception.
        continuation.resume(AdapterStatus("$adPartnerSdk", false))
    }
}
