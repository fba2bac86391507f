package com.dorvador.sdk.mediation.analytics

/**
 * The outcome of one upload of a batch of events.
 */
sealed class EventUploadResult

/**
 * The events were taken: the endpoint answered with a 2xx.
 */
object Success : EventUploadResult()

/**
 * The events were not taken: the endpoint's HTTP code and message, or 202 when no response came.
 */
data class Failure(val code: Int, val message: String) : EventUploadResult()
