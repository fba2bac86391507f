/*
 * Dispatches analytics uploads and tracker hits on its own IO coroutine scope. Fire-and-forget
 * calls share one Mutex, so queued uploads and tracker hits run one at a time.
 * logEventSynchronously skips the mutex and turns the adapter's response into Success or Failure.
 */
package com.dorvador.sdk.mediation.analytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.CoroutineContext

internal class AnalyticsRestManagerImpl(private val restAdapter: AnalyticsRestAdapter) : AnalyticsRestManager,
    CoroutineScope {

    /**
     * Parent job of every coroutine launched by logEvent and recordTrackers.
     */
    private val job = Job()
    private val mutex = Mutex() // Mutex to serialize access

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Returns at once. The varargs are wrapped into a list, and the adapter's result is discarded.
     */
    override fun logEvent(vararg event: Event) {
        launch {
            mutex.withLock {
                restAdapter.logEvent(event.asList())
            }
        }
    }

    /**
     * Does not take the mutex, so it can overlap uploads already queued by logEvent.
     */
    override suspend fun logEventSynchronously(events: List<Event>): EventUploadResult {
        // Execute the REST API call synchronously
        val response = restAdapter.logEvent(events)
        return if (response != null) {
            if (response.isSuccessful) Success
            else Failure(response.code(), response.message())
        } else {
            // A null response from the adapter maps to Failure with code 202.
            Failure(202, "Failed to receive response")
        }
    }

    override fun recordTrackers(url: String) {
        launch {
            mutex.withLock {
                // An empty URL is skipped, but the call still waits its turn for the lock.
                if (url.isNotEmpty()) restAdapter.recordTrackers(url)
            }
        }
    }
}
