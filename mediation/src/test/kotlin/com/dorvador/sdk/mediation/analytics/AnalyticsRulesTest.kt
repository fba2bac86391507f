package com.dorvador.sdk.mediation.analytics

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvador.sdk.mediation.AdConfigurationProviderImpl
import com.dorvador.sdk.mediation.EventType
import com.dorvador.sdk.mediation.S3RemoteConfiguration
import com.dorvador.sdk.mediation.analytics.db.AnalyticsDatabase
import com.dorvador.sdk.mediation.analytics.worker.EventLoggerWorker
import com.dorvador.sdk.mediation.jsonFile
import com.dorvador.sdk.mediation.mainConfig
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import com.dorvador.sdk.mediation.startStandIn
import com.dorvador.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server: StandInServer = startStandIn(context)
    private val helper = AnalyticsHelper(context, AdIdentifierHelper(context))

    init {
        // The host's merged manifest starts WorkManager; here its test driver does.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    /** An engine on the config the stand-in server serves with [logging]. */
    private fun engine(logging: String): AnalyticsEngine = runBlocking {
        server.mainConfig = jsonFile(mainConfig(logging = logging, extra = ""","loggingEndPointUrl":"${server.origin()}/""""))
        RemoteConfigDatabase.getInstance(context)!!.remoteConfigDao().deleteAllConfigExcept("")
        val remoteConfiguration = S3RemoteConfiguration()
        // check throws if the fetch fails, so the test stops before an engine is built without a
        // config.
        check(remoteConfiguration.fetch(context))
        AnalyticsRestAdapterImpl.updateLoggingEndpoint(server.origin() + "/")
        AnalyticsEngine(context, AnalyticsRestManagerImpl(AnalyticsRestAdapterImpl), AdConfigurationProviderImpl(remoteConfiguration))
    }

    private fun event(requestId: String, type: EventType, adType: String = "BANNER") =
        helper.createEvent(requestId, type, emptyMap(), adType, "p", "u", "GAM")

    private fun posted(requestId: String) = server.events().count { it.contains("\"req_id\":\"$requestId\"") }

    private fun settle() = Thread.sleep(500)

    @Test
    fun eventsAreFilteredByTheConfigsLogging() {
        // f-1 is a banner click, the only event type and ad type enabled, so it is posted once.
        // f-2 is a native click and f-3 an impression, both filtered out; f-4 goes to an engine
        // with logging off.
        val filtered = engine("""{"isLogEnabled":true,"enabledAdEventTypes":["AD_CLICKED"],"enabledAdTypes":{"AD_CLICKED":["BANNER"]},"uploadImmediately":true}""")
        filtered.logEvent(event("f-1", EventType.AD_CLICKED))
        filtered.logEvent(event("f-2", EventType.AD_CLICKED, adType = "NATIVE"))
        filtered.logEvent(event("f-3", EventType.AD_IMPRESSION))
        engine("""{"isLogEnabled":false,"enabledAdEventTypes":[],"uploadImmediately":true}""").logEvent(event("f-4", EventType.AD_CLICKED))
        settle()
        assertEquals(listOf(1, 0, 0, 0), listOf("f-1", "f-2", "f-3", "f-4").map { posted(it) })
    }

    @Test
    fun storedEventsAreSentOnceABatchIsFull() {
        // With batchSize 2 and no immediate upload, b-1 is only stored, and b-2 fills the batch.
        val batched = engine("""{"isLogEnabled":true,"enabledAdEventTypes":[],"uploadImmediately":false,"batchSize":2}""")
        batched.logEvent(event("b-1", EventType.AD_CLICKED))
        settle()
        assertEquals(0, posted("b-1"))
        // The first stored event schedules the upload worker.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("event_logger_worker").get().size)
        batched.logEvent(event("b-2", EventType.AD_CLICKED))
        settle()
        // Both go in one post.
        assertEquals(1, server.events().count { it.contains("b-1") && it.contains("b-2") })
    }

    @Test
    fun aFailedBatchStaysStoredAndDoesNotHoldUpLaterEvents() = runBlocking {
        val batched = engine("""{"isLogEnabled":true,"enabledAdEventTypes":[],"uploadImmediately":false,"batchSize":1}""")
        val stored = AnalyticsDatabase.getInstance(context)!!.eventsDao()
        val before = stored.getCount()
        // With batchSize 1 each event fills a batch, but the endpoint now answers 500.
        server.sdklogStatus = 500
        batched.logEvent(event("u-1", EventType.AD_CLICKED))
        settle()
        batched.logEvent(event("u-2", EventType.AD_CLICKED))
        settle()
        // The failed send gives up until later, so the next event is stored too.
        assertEquals(before + 2, stored.getCount())
        // Once the endpoint is back, the next event sends them all.
        server.sdklogStatus = 200
        batched.logEvent(event("u-3", EventType.AD_CLICKED))
        settle()
        // Each of the three events is posted exactly once, and the store ends empty rather than
        // merely back at its earlier count.
        assertEquals(listOf(1, 1, 1, 0), listOf(posted("u-1"), posted("u-2"), posted("u-3"), stored.getCount()))
    }

    @Test
    fun theWorkerDrainsTheStoreToTheStoredConfigsEndpointAndRetriesAFailedSend() = runBlocking {
        val batched = engine("""{"isLogEnabled":true,"enabledAdEventTypes":[],"uploadImmediately":false,"batchSize":50}""")
        batched.logEvent(event("w-1", EventType.AD_CLICKED))
        settle()
        // The worker finds the endpoint in the stored config, not in what this process last used.
        AnalyticsRestAdapterImpl.updateLoggingEndpoint(null)
        val worker = TestListenableWorkerBuilder<EventLoggerWorker>(context).build()
        server.sdklogStatus = 500
        // A 500 makes doWork return Retry and post nothing; a fresh worker run after the endpoint
        // returns 200 gives Success.
        assertTrue(worker.doWork() is ListenableWorker.Result.Retry)
        assertEquals(0, posted("w-1"))
        server.sdklogStatus = 200
        assertTrue(TestListenableWorkerBuilder<EventLoggerWorker>(context).build().doWork() is ListenableWorker.Result.Success)
        assertEquals(1, posted("w-1"))
    }
}
