/*
 * Uploads analytics events that were stored in a local Room database, in batches, as a periodic
 * background job run by WorkManager. Each run first points the REST adapter at the logging
 * endpoint from the ad configuration and reads the batch size. It then loops: it reads the oldest
 * batch, uploads it, and deletes the uploaded rows, so the next read returns the following batch.
 * A failed upload ends the run with a retry, and the companion's schedule call registers the job
 * as unique periodic work.
 */
package com.dorvador.sdk.mediation.analytics.worker

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvador.sdk.mediation.AdConfigurationProvider
import com.dorvador.sdk.mediation.AdConfigurationProviderImpl
import com.dorvador.sdk.mediation.RemoteConfigurationType
import com.dorvador.sdk.mediation.S3RemoteConfiguration
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManager
import com.dorvador.sdk.mediation.analytics.AnalyticsRestManagerImpl
import com.dorvador.sdk.mediation.analytics.Event
import com.dorvador.sdk.mediation.analytics.EventUploadResult
import com.dorvador.sdk.mediation.analytics.Failure
import com.dorvador.sdk.mediation.analytics.Success
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.db.PersistedEventDao
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Keep
class EventLoggerWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(
        context, workerParameters
    ) {

    // Shared database instance, created once under the companion's lock
    private val analyticsDao: PersistedEventDao? by lazy {
        // Locking on the companion object means concurrent workers build the database at most once
        // and then share it.
        synchronized(AnalyticsDatabase) {
            if (AnalyticsDatabase.db == null) {
                // With destructive fallback, a schema change wipes any events not yet uploaded
                // instead of migrating them.
                AnalyticsDatabase.db = Room.databaseBuilder(
                    context.applicationContext, AnalyticsDatabase::class.java, "analytics_db"
                ).fallbackToDestructiveMigration().build()
            }
            AnalyticsDatabase.db
        }?.eventsDao()
    }

    private val analyticsRestManager: AnalyticsRestManager by lazy {

        val analyticsRestAdapter = AnalyticsRestAdapterImpl

        AnalyticsRestManagerImpl()
    }


    private val adConfigurationProvider: AdConfigurationProvider by lazy {
        val remoteConfiguration = when (RemoteConfigurationType.S3BUCKET) {
            RemoteConfigurationType.S3BUCKET -> S3RemoteConfiguration()
        }
        AdConfigurationProviderImpl(remoteConfiguration)
    }


    private suspend fun logEvent(events: List<Event>): EventUploadResult {
        return analyticsRestManager.logEventSynchronously(events)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                // The base URL is set before any upload so that each request in this run goes to
                // the configured endpoint.
                AnalyticsRestAdapterImpl
                    .setBaseUrl(adConfigurationProvider.getAdConfiguration()?.config?.loggingEndPointUrl)
                // A configured size of 20 gives 20, while 0, a negative number, or a missing
                // config all fall back to 50.
                val batchSize = adConfigurationProvider.getAdConfiguration()?.config?.logging?.batchSize?.let {
                    if (it > 0)
                        it
                    else
                        BATCH_SIZE
                } ?: BATCH_SIZE
                var list = analyticsDao?.getFirst(batchSize)
                // A null DAO ends the loop at once, and the run then reports success without
                // uploading anything.
                while (list?.isNotEmpty() == true) {
                    // Unzipping keeps the log payloads and their row ids in the same order, so the
                    // ids deleted match the logs sent.
                    list.map {Pair(it.log, it.id)}.unzip().let {
                        val logResult = logEvent(
                            it.first
                        )
                        if (logResult is Success)
                            analyticsDao?.removeIds(it.second.toSet())
                        else if (logResult is Failure) {
                            // Batches uploaded earlier in this run are already deleted, and the
                            // current batch stays stored for the retry.
                            return@withContext Result.retry()
                        }
                    }

                    //paginate to next set of logs
                    list = analyticsDao?.getFirst(batchSize)
                }
                Result.success()
            } catch (e: Exception) {
                // Any exception, from the database or the config lookup for example, marks this
                // run as failed.
                Result.failure()
            }
        }
    }


    companion object {
        private const val WORKER_NAME = "event_logger_worker"
        private const val BATCH_SIZE = 50
        fun schedule(context: Context) {
            val constraint = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // The job repeats every 15 minutes and may run in the last minute of each period, once
            // a network is connected and the first 10 minutes have passed.
            val work = PeriodicWorkRequest.Builder(
                EventLoggerWorker::class.java, 15, TimeUnit.MINUTES, 1, TimeUnit.MINUTES
            )
                .setConstraints(constraint)
                .setInitialDelay(10, TimeUnit.MINUTES)
                .build()

            // With KEEP, calling schedule again while this work is already enqueued leaves the
            // existing schedule untouched.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORKER_NAME, ExistingPeriodicWorkPolicy.KEEP, work
            )
        }

    }
}
