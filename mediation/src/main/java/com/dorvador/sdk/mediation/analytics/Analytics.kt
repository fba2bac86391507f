package com.dorvador.sdk.mediation.analytics

/**
 * Takes the SDK's events; [AnalyticsEngine] filters, stores and uploads them.
 */
interface Analytics {
    fun logEvent(event: Event)
}
