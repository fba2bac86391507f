/*
 * Filters analytics events against the logging settings in the current ad configuration, then
 * either sends each event straight to the REST manager or stores it in a shared Room database.
 * Stored events are uploaded in batches once the stored count reaches the batch size. Each
 * stored-event upload runs as a coroutine on the IO dispatcher under one mutex, and a background
 * worker is scheduled at most once per engine.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.AdConfigurationProviderImpl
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

/**
 * Analytics engine used to handle logging with an analytics REST endpoint.
 */
class AnalyticsEngine(private val context: Context,
                      analyticsRestManager: AnalyticsRestManagerImpl,
                      adConfigurationProvider: AdConfigurationProviderImpl): Analytics, CoroutineScope {

    private val analyticsRestManager: AnalyticsRestManager = analyticsRestManager
    private val adConfigurationProvider: AdConfigurationProvider = adConfigurationProvider

    /**
     * Makes the insert, count and upload steps run one at a time, so two coroutines cannot upload
     * the same stored rows.
     */
    private val mutex = Mutex()
    /**
     * Flips to true on the first deferred event and is never reset here, so the worker is
     * scheduled only once per engine.
     */
    private val uploadScheduled = AtomicBoolean(false)
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Read again on each call, so a changed configuration applies to the next event; null when no
     * configuration is loaded.
     */
    private val logging: Logging?
        get() {
            val config = adConfigurationProvider.adConfiguration?.config
            return config?.logging
        }

    /**
     * Locking on AnalyticsDatabase means every engine shares one database, and destructive
     * migration rebuilds it rather than failing on a schema change.
     */
    private val eventsDao: PersistedEventDao? by lazy {
        // The database instance is created once and shared
        val database = synchronized(AnalyticsDatabase) {
            if (AnalyticsDatabase.db == null) {
                AnalyticsDatabase.db = Room.databaseBuilder(
                        context.applicationContext,
                        AnalyticsDatabase::class.java,
                        "analytics_db"
                ).fallbackToDestructiveMigration().build()
            }
            AnalyticsDatabase.db
        }
        database?.eventsDao()
    }

    override fun logEvent(event: Event) {
        // A local copy allows the smart cast, which a property with a custom getter does not.
        val logging = logging
        if (logging == null || !logging.isLogEnabled) {
            return
        }
        val adType = event.adType
        val eventType = event.eventType.name
        // Null or empty lists allow every event type; otherwise the event type's name must be
        // listed.
        val analyticsAllowsEventType = logging.enabledAdEventTypes?.let { types ->
            types.isEmpty() || types.contains(eventType)
        } != false
        // Keyed by event type name: with {"CLICK": [BANNER]}, a CLICK for INTERSTITIAL is dropped,
        // while an event type missing from the map is allowed.
        val analyticsAllowsAdType = logging.enabledAdTypes?.let { types ->
            val listAllowsAdType = types[eventType]?.let { list ->
                list.contains(adType)
            }
            listAllowsAdType != false
        } != false
        if (!analyticsAllowsEventType || !analyticsAllowsAdType) {
            return
        }
        if (logging.uploadImmediately) {
            analyticsRestManager.logEvent(event)
        } else {
            if (uploadScheduled.compareAndSet(false, true)) {
                EventLoggerWorker.schedule(context)
            }
            // Returns at once; storage and upload happen later on the IO dispatcher.
            launch {
                maybeUploadEventsImmediately(logging, event)
            }
        }
    }

    /**
     * Stores the event and, once the batch size is reached, uploads stored events batch by batch.
     */
    private suspend fun maybeUploadEventsImmediately(logging: Logging, event: Event) {
        mutex.withLock {
            eventsDao?.insert(PersistedEvent(log = event, timestamp = System.currentTimeMillis()))
            // A batch size of zero or less falls back to 50.
            val uploadLimit = if (logging.batchSize > 0) logging.batchSize else 50
            val count = eventsDao?.getCount() ?: 0
            try {
                // With a limit of 50 and 120 stored rows, the loop sends 50, then 50, then 20, and
                // stops on an empty read.
                if (count >= uploadLimit) {
                    while (true) {
                        // A null DAO ends the loop instead of retrying.
                        val events = eventsDao?.getFirst(uploadLimit) ?: break
                        if (events.isEmpty()) {
                            break
                        }
                        val uploadResult = analyticsRestManager.logEventSynchronously(events.map { it.log })
                        when (uploadResult) {
                            is Success -> eventsDao?.removeIds(events.map { it.id }.toSet())
                            is Failure -> {
                                Log.d("AnalyticsEngine", "Failure to upload event")
                                // Unsent rows stay stored, and the next event that reaches the
                                // limit retries them.
                                break
                            }
                        }
                    }
                }
            } catch (exception: Exception) {
                Log.d("AnalyticsEngine", "Failure to upload event")
            }
        }
    }
}
