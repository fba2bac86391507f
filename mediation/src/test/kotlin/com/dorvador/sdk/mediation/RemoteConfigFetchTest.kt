/*
 * Tests S3RemoteConfiguration against a test server started before each test. A fetched config is
 * decoded and stored in RemoteConfigDatabase under SDK version 2.3.7, and a fresh stored row means
 * no new request is made. A server error falls back to a legacy URL, a stale row survives an
 * unreachable server, and the targeting config is fetched and stored on its own. The server's
 * request counters show how often each URL was hit, and storedRow reads the row straight from the
 * DAO.
 */
package com.dorvador.sdk.mediation

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.dorvador.sdk.mediation.remote_config.db.RemoteConfigDatabase
import com.dorvador.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigFetchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn(context)
    }

    /**
     * Rows are looked up under "2.3.7". The second test shows that a config carrying another
     * sdkVersion still lands under this key.
     */
    private fun storedRow() = runBlocking { RemoteConfigDatabase.getInstance(context)!!.remoteConfigDao().getConfig("2.3.7") }

    @Test
    fun fetchDecodesAndStoresTheConfigThenReusesAFreshRow() = runBlocking {
        server.mainConfig = jsonFile(mainConfig())
        val remoteConfiguration = S3RemoteConfiguration()
        assertTrue(remoteConfiguration.fetch(context))
        assertEquals("cfg-1", storedRow()!!.config!!["id"].asString)
        assertEquals("cfg-1", AdConfigurationProviderImpl(remoteConfiguration).getAdConfiguration()!!.id)

        // A fresh row is used as it is: a new start asks the server nothing.
        assertTrue(S3RemoteConfiguration().fetch(context))
        // There is one request in total, because the second fetch used the stored row.
        assertEquals(1, server.mainConfigRequests.get())
    }

    @Test
    fun aConfigMadeForAnotherSdkVersionIsStoredWhereThisVersionReadsIt() = runBlocking {
        server.mainConfig = jsonFile(mainConfig().replace(""""sdkVersion":"2.3.7"""", """"sdkVersion":"2.3.6""""))
        assertTrue(S3RemoteConfiguration().fetch(context))
        assertEquals("cfg-1", storedRow()!!.config!!["id"].asString)
    }

    @Test
    fun aServerErrorFallsToTheLegacyUrl() = runBlocking {
        server.mainConfig = jsonFile(mainConfig())
        // A 503 on the main URL makes fetch try the legacy URL once, and the config from there is
        // stored.
        server.mainConfigStatus = 503
        assertTrue(S3RemoteConfiguration().fetch(context))
        assertEquals(1, server.legacyRequests.get())
        assertEquals("cfg-1", storedRow()!!.config!!["id"].asString)
    }

    @Test
    fun aStaleRowIsKeptWhenTheServerIsDown() = runBlocking {
        // With a refresh interval of 0 minutes, the stored row counts as stale right away, so the
        // next fetch goes to the network.
        server.mainConfig = jsonFile(mainConfig(refreshMinutes = 0))
        assertTrue(S3RemoteConfiguration().fetch(context))
        // Nothing listens on a port that was just freed.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        // This property sends the next fetch to the closed port. fetch still returns true, and the
        // stored row is unchanged.
        System.setProperty("dorvador.configOrigin", "http://127.0.0.1:$closedPort")
        Thread.sleep(5)
        assertTrue(S3RemoteConfiguration().fetch(context))
        assertEquals("cfg-1", storedRow()!!.config!!["id"].asString)
    }

    @Test
    fun withNothingStoredAFailedFetchFails() = runBlocking {
        // With a 404 and no stored row, fetch returns false. Unlike the 503 case, the 404 never
        // reaches the legacy URL.
        server.mainConfigStatus = 404
        assertEquals(false, S3RemoteConfiguration().fetch(context))
        assertEquals(0, server.legacyRequests.get())
    }

    @Test
    fun fetchTargetingConfigStoresTheTargetingValues() = runBlocking {
        server.targetingConfig = jsonFile(
            """{"updatedAt":5,"targetingValues":[{"updatedAt":5,"key":"age","type":"allow","values":["adult"]}]}"""
        )
        val remoteConfiguration = S3RemoteConfiguration()
        assertTrue(remoteConfiguration.fetchTargetingConfig(context))
        val targeting = AdConfigurationProviderImpl(remoteConfiguration).getTargetingConfiguration()!!
        assertEquals("age", targeting.targetingValues!!.single().key)
        // The targeting fetch makes exactly one request to its URL.
        assertEquals(1, server.targetingRequests.get())
    }
}
