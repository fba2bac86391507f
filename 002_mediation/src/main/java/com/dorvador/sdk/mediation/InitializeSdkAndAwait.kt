/*
 * Turns an adapter's callback-based SDK initialization into a suspending call.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the SdkInitializationCallback reports success or failure and returns an
 * AdapterStatus, or until the calling coroutine is cancelled.
 */
internal suspend fun Adapter.initializeSdkAndAwait(
    context: Context,
    configuration: MediationConfiguration,
    adPartnerSdk: SDK
) = suspendCancellableCoroutine<AdapterStatus> { continuation ->
    initializeSdk(
        context = context,
        configuration = configuration,
        callback = SdkInitializationCallback(
            adPartnerSdk = adPartnerSdk, continuation = continuation, configuration = configuration
        )
    )
}
