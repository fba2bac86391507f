/*
 * Checks that an analytics event reaches the HTTP endpoint named in the fetched remote config. The
 * test serves a config whose loggingEndPointUrl points back at the test server, fetches and
 * decodes it, points AnalyticsRestAdapterImpl at that URL, and only then initializes AdLogger and
 * logs. The endpoint has to be set before the first event is sent. The test then searches the
 * bodies the server received for the request id.
 */
package com.dorvador.sdk.mediation

import android.content.Context
import com.dorvador.sdk.mediation.analytics.AdIdentifierHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsFactory
import com.dorvador.sdk.mediation.analytics.AnalyticsHelper
import com.dorvador.sdk.mediation.analytics.AnalyticsRestAdapterImpl
import com.dorvador.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsUploadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Created together with the test instance, so the server already exists when the test body
     * sets its config.
     */
    private val server: StandInServer = startStandIn(context)

    @Test
    fun anEventIsPostedAtOnceWhenTheConfigSaysUploadImmediately() = runBlocking {
        server.mainConfig = jsonFile(mainConfig(extra = ""","loggingEndPointUrl":"${server.origin()}/""""))
        val remoteConfiguration = S3RemoteConfiguration()
        assertTrue(remoteConfiguration.fetch(context))
        val provider = AdConfigurationProviderImpl(remoteConfiguration)
        AnalyticsRestAdapterImpl.updateLoggingEndpoint(provider.getAdConfiguration()!!.config.loggingEndPointUrl)
        AdLogger.initialize(AnalyticsFactory.create(context, provider), AnalyticsHelper(context, AdIdentifierHelper(context)))

        AdLogger.logEvent("req-1", EventType.INIT_CONFIG, params = mapOf("status" to "true"))

        // The upload happens off the test thread, so the test polls every 50 ms for up to 10
        // seconds. After the deadline, single() fails if no body holds the request id, and also if
        // more than one does.
        val deadline = System.currentTimeMillis() + 10_000
        while (server.events().none { it.contains("\"req_id\":\"req-1\"") } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val body = server.events().single { it.contains("\"req_id\":\"req-1\"") }
        assertTrue(body, body.contains("\"event_type\":\"INIT_CONFIG\""))
        assertEquals(true, body.contains("\"status\":\"true\""))
    }
}
