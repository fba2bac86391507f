/*
 * Uploads locally stored analytics events to a remote logging endpoint in batches, as periodic
 * background work. doWork first fetches the remote configuration, then uses it to set the endpoint
 * and the batch size. It then loops: it reads the oldest batch from the DAO and sends the log
 * payloads. On success it deletes those rows and reads again. On failure it asks for a retry.
 * scheduleWorker registers one unique periodic request that needs a network connection.
 */
package com.dorvador.sdk.mediation.analytics.worker

import android.content.Context
import androidx.annotation.Keep
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.AdConfigurationProviderImpl
import com.dorvador.sdk.mediation.RemoteConfiguration
import com.dorvador.sdk.mediation.RemoteConfigurationFactory
import com.dorvador.sdk.mediation.RemoteConfigurationType
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.analytics.Event
import com.dorvador.sdk.mediation.analytics.Failure
import com.dorvador.sdk.mediation.analytics.Success
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.db.PersistedEventDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

@Keep
class EventLoggerWorker(
    context: Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {

    /**
     * Null when no database instance is returned; getFirst then yields null and doWork reports
     * success without sending anything.
     */
    private val analyticsDao: PersistedEventDao? by lazy {
        AnalyticsDatabase.getInstance(context)?.eventsDao()
    }
    private val analyticsRestManager: AnalyticsRestManager by lazy {
        AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl)
    }
    /**
     * Built eagerly for each worker instance, and fetched at the start of doWork before the
     * provider reads any configuration from it.
     */
    private val remoteConfiguration: RemoteConfiguration =
        RemoteConfigurationFactory.createRemoteConfigurationProvider(RemoteConfigurationType.S3BUCKET)
    private val adConfigurationProvider: AdConfigurationProvider? by lazy {
        AdConfigurationProviderImpl(remoteConfiguration)
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // The config the SDK stored (fetched again once stale) gives the endpoint and batch size.
            remoteConfiguration.fetch(applicationContext)
            AnalyticsRestAdapterImpl.updateLoggingEndpoint(
                adConfigurationProvider?.getAdConfiguration()?.config?.loggingEndPointUrl,
            )
            // A missing or non-positive batch size falls back to BATCH_SIZE, so 0 or -3 gives 50,
            // while 20 stays 20.
            val batchSize = adConfigurationProvider?.getAdConfiguration()?.config?.logging?.batchSize
                ?.takeIf { it > 0 } ?: BATCH_SIZE
            var events = analyticsDao?.getFirst(batchSize)
            while (true) {
                if (events.isNullOrEmpty()) {
                    return@withContext Result.success()
                }

                // Pairs each log with its row id, then unzips them into two lists in the same
                // order: logs to send and ids to delete.
                val unzippedEvents =
                    events.map { persistedEvent -> persistedEvent.log to persistedEvent.id }
                        .unzip()
                val result = logEvent(unzippedEvents.first)
                when (result) {
                    is Success -> {
                        // Removes only the ids sent in this batch, so events stored during the
                        // upload stay for a later pass.
                        analyticsDao?.removeIds(unzippedEvents.second.toSet())
                    }
                    is Failure -> {
                        // The failed batch is not deleted, so the next run sends the same rows
                        // again.
                        return@withContext Result.retry()
                    }
                }
                // Reads from the start again; because the sent rows are gone, this returns the
                // next unsent batch.
                events = analyticsDao?.getFirst(batchSize)
            }
            @Suppress("UNREACHABLE_CODE")
            Result.failure()
        } catch (e: Exception) {
            // Any exception, such as a configuration, database or network error, ends this run
            // with failure.
            Result.failure()
        }
    }

    private suspend fun logEvent(events: List<Event>) =
        analyticsRestManager.logEventSynchronously(events)

    companion object {
        private const val WORKER_NAME = "event_logger_worker"
        private const val BATCH_SIZE = 50

        fun scheduleWorker(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // Repeats every 15 minutes with a 1-minute flex, and the first run is held back 10
            // minutes.
            val workRequest = PeriodicWorkRequest.Builder(
                workerClass = EventLoggerWorker::class.java,
                repeatInterval = 15L,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,
                flexInterval = 1L,
                flexIntervalTimeUnit = TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .setInitialDelay(10L, TimeUnit.MINUTES)
                .build()
            // KEEP leaves an already-scheduled request in place, so calling this repeatedly does
            // not reset the timer.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORKER_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest,
            )
        }
    }
}
