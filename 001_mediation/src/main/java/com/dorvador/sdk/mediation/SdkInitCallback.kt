package com.dorvador.sdk.mediation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Logs the init response of an SDK and resumes the waiting
 * continuation with a successful AdapterStatus.
 */
class SdkInitCallback(
    private val sdk: SDK,
    private val continuation: CancellableContinuation<AdapterStatus>,
    private val configuration: MediationConfiguration,
) : InitializationCompleteCallback {
    override fun onInitializationSucceeded() {
        // Logged before resuming, so the response event comes before the waiting code continues.
        AdLogger.log(
            "",
            EventType.INIT_RESPONSE,
            sdkType = sdk,
            data = mapOf("sdkKey" to configuration.id)
        )
        // A continuation can be resumed only once, so a second success callback would throw
        // IllegalStateException.
        continuation.resume(
            AdapterStatus(
                sdkName = sdk.toString(),
                initialized = true
            )
        )
    }
}
