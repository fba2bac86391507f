package com.dorvador.sdk.mediation.analytics

/**
 * Both outcomes carry event ids, so each result maps back to its batch.
 */
internal sealed class EventUploadResult {
    data class Success(val processedIds: List<String>) : EventUploadResult()
    data class Failure(val error: Throwable, val eventIds: List<String>) : EventUploadResult()
}
