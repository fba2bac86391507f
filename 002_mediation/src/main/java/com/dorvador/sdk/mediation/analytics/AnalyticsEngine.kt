/*
 * Filters ad analytics events against the logging configuration, then either sends each event at
 * once or stores it locally and uploads stored events in batches. On the deferred path, each event
 * is inserted and a drain is attempted on an IO coroutine. A mutex serializes these runs so that
 * inserts, counts and deletions from different events do not interleave. The first deferred event
 * also schedules a background worker, at most once per engine instance.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import android.util.Log
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.Logging
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.db.PersistedEvent
import com.dorvador.sdk.mediation.analytics.db.PersistedEventDao
import com.dorvador.sdk.mediation.analytics.worker.EventLoggerWorker
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AnalyticsEngine(
    private val context: Context,
    private val analyticsRestManager: AnalyticsRestManager,
    private val adConfigurationProvider: AdConfigurationProvider,
) : CoroutineScope, Analytics {

    private val uploadMutex = Mutex()

    private val job = Job()

    /**
     * Evaluated once on first use, including a null result, so later configuration changes are not
     * seen by this engine.
     */
    private val logging by lazy { adConfigurationProvider.getAdConfiguration()?.config?.logging }

    private val eventsDao: PersistedEventDao? by lazy {
        AnalyticsDatabase.getInstance(context)?.eventsDao()
    }

    /**
     * Every coroutine launched here runs on the IO dispatcher under one shared job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private val isWorkerScheduled = AtomicBoolean(false)

    override fun logEvent(event: Event) {
        val logging = logging ?: return
        if (!logging.isLogEnabled) return

        val adEventType = event.eventType.name
        val adType = event.adType

        // A missing or empty list of enabled event types lets every event type through.
        val needsSendEvent = logging.enabledAdEventTypes.isNullOrEmpty() ||
                adEventType in logging.enabledAdEventTypes

        // With no entry for this event type, the lookup yields null and null != false is true, so
        // the event passes; only an explicit list that lacks the ad type rejects it.
        val needsSendAdType = logging.enabledAdTypes?.get(adEventType)?.contains(adType) != false

        if (!needsSendEvent || !needsSendAdType) return

        if (logging.uploadImmediately) {
            analyticsRestManager.logEvent(event)
        } else {
            scheduleEventWorkerIfNeeded()
            launch {
                maybeUploadEventsImmediately(logging, event)
            }
        }
    }

    private suspend fun maybeUploadEventsImmediately(
        logging: Logging,
        event: Event,
    ) {
        uploadMutex.withLock {
            val eventsDao = eventsDao
            eventsDao?.insert(
                PersistedEvent(
                    log = event,
                    timestamp = System.currentTimeMillis(),
                )
            )
            // A batch size of zero or below falls back to 50.
            val logsSendingCount = logging
                .batchSize.takeIf { it > 0 } ?: 50

            if (eventsDao == null) {
                return@withLock
            }

            // Uploads wait for a full batch: with a batch size of 50 and 49 rows stored, the event
            // is only stored.
            if (eventsDao.getCount() < logsSendingCount) {
                return@withLock
            }

            try {
                // Keep sending batches until the stored events are drained
                var persistedEvents = eventsDao.getFirst(logsSendingCount)
                while (persistedEvents.isNotEmpty()) {
                    var uploaded = false
                    persistedEvents
                        .map { it.log to it.id }
                        .unzip()
                        .apply {
                            when (logEvent(events = first)) {
                                is Success -> {
                                    // Rows are deleted only after a successful upload, so rows
                                    // from a failed batch remain stored.
                                    eventsDao.removeIds(second.toSet())
                                    uploaded = true
                                }
                                is Failure -> Log.d("AnalyticsEngine", "Failure to upload event")
                                else -> Unit
                            }
                        }
                    // Stop draining when a batch is not uploaded; its rows stay for a later attempt.
                    if (!uploaded) break
                    persistedEvents = eventsDao.getFirst(logsSendingCount)
                }
            } catch (e: Exception) {
                // An exception ends the drain, and rows from batches not yet uploaded remain
                // stored.
                Log.d("AnalyticsEngine", "Failure to upload event")
            }
        }
    }

    private suspend fun logEvent(events: List<Event>): EventUploadResult {
        return analyticsRestManager.logEventSynchronously(events)
    }

    private fun scheduleEventWorkerIfNeeded() {
        // Only the caller that flips the flag from false to true schedules the worker.
        if (isWorkerScheduled.compareAndSet(false, true)) {
            EventLoggerWorker.scheduleWorker(context)
        }
    }
}
