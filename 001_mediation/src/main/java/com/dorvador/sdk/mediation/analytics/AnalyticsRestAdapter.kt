package com.dorvador.sdk.mediation.analytics

/**
 * Both uploads suspend; callers branch on the returned EventUploadResult.
 */
interface AnalyticsRestAdapter {
    suspend fun uploadEvents(events: List<Event>): EventUploadResult

    suspend fun uploadPayload(payload: String): EventUploadResult
}
