/*
 * Forwards analytics calls to AnalyticsRestAdapterImpl on an IO-dispatched scope owned by each
 * instance. The fire-and-forget methods launch coroutines that share one mutex, so their requests
 * run one at a time. logEventSynchronously skips the mutex and maps the response to Success or
 * Failure.
 */
package com.dorvador.sdk.mediation.analytics

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AnalyticsRestManagerImpl : AnalyticsRestManager, CoroutineScope {
    private val restAdapter: AnalyticsRestAdapter = AnalyticsRestAdapterImpl
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private val mutex = Mutex()

    override fun logEvent(vararg event: Event) {
        launch {
            mutex.withLock {
                restAdapter.logEvent(event.asList())
            }
        }
    }

    override suspend fun logEventSynchronously(events: List<Event>): EventUploadResult {
        val response = restAdapter.logEvent(events)
        return when {
            response?.isSuccessful == true -> Success
            else -> {
                // With no response, the code defaults to 202 with a fixed message. An unsuccessful
                // reply keeps its own status code and message.
                Failure(response?.code() ?: 202, response?.message() ?: "Failed to receive response")
            }
        }
    }

    override fun recordTrackers(url: String) {
        launch {
            mutex.withLock {
                // Empty URLs are checked only after the lock is taken, so they still wait their
                // turn but send nothing.
                if (url.isNotEmpty()) {
                    restAdapter.recordTrackers(url)
                }
            }
        }
    }
}
