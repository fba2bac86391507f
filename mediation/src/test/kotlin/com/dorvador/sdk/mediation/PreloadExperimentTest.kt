/*
 * Exercises the preload-on-init experiment. Impressions raise per-ad-unit view counts in the
 * database, and the manager's preloadAds reads the top ad units and fills the cache for them.
 * Private fields of the started DorvaDor manager are read by reflection, so the tests share its
 * preference store and can wait for its preload job. Before each test, the SDK is started, every
 * table is cleared and the cool-down timestamp is reset to 0. This keeps earlier counts or a
 * running cool-down from leaking between tests.
 */
package com.dorvador.sdk.mediation

import android.app.Activity
import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.database.PlacementViewEntity
import com.dorvador.sdk.mediation.experiments.PreloadAdInitExperimentImpl
import kotlin.concurrent.thread
import kotlin.math.exp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** preloadAdOnInitExperiment: views counted on impressions, and the start's preload of the top ad units. */
@RunWith(RobolectricTestRunner::class)
class PreloadExperimentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each access calls getInstance and placementViewDao again rather than
     * keeping one object.
     */
    private val db get() = AdsSterDatabase.getInstance(app)
    private val dao get() = db.placementViewDao()

    /** The started SDK's manager, and its preference store (the one the start's preload reads). */
    private val manager get() = DorvaDor::class.java.getDeclaredField("dorvaDorMediationManager")
        .apply { isAccessible = true }.get(DorvaDor) as DorvaDorMediationManager
    private val prefs get() = DorvaDorMediationManager::class.java.getDeclaredField("preferenceStore")
        .apply { isAccessible = true }.get(manager) as PreferenceStore
    /** Waits for the preload the manager launched: a later load waits for it, so it must end within its test. */
    private fun awaitPreload() = awaitMain { (DorvaDorMediationManager::class.java.getDeclaredField("preloadJob")
        .apply { isAccessible = true }.get(manager) as kotlinx.coroutines.Job?)?.isActive != true }

    /**
     * The third argument is the duration, 0 here. The JSON value carries the view limit, the
     * adapters and the cool-down in minutes, and decayDays is the last argument.
     */
    private fun experiment(limit: Int, coolDown: Long, decayDays: Int = 1) = Experiment(
        "preloadAdOnInitExperiment", true, 0, """{"limit":$limit,"adapters":"dorvador","coolDownPeriodInMinutes":$coolDown}""", decayDays)

    /** The shared config, whose maxPreloadCount of 0 keeps the test run's start from preloading, with a limit of 2. */
    private val startConfig get() = manager.adConfiguration!!.let { it.copy(config = it.config.copy(
        experiments = listOf(it.config.experiments!!.single().copy(maxPreloadCount = 2)))) }

    private fun request(placement: String) = AdRequestConfiguration.builder(app, placement).build()
    /**
     * Reads up to 100 top rows across all placements and keeps those of one placement. runBlocking
     * is needed because the DAO call suspends.
     */
    private fun views(placement: String) = runBlocking { dao.getTopAdUnitIdsGroupedByPlacement(100) }.filter { it.placementId == placement }

    @Before
    fun emptyTables() {
        Sdk.start()
        // Run on its own thread and joined, because Room refuses clearAllTables on the main
        // thread.
        thread { db.clearAllTables() }.join()
        // A timestamp of 0 ends any cool-down a previous read started, so the next top-unit read
        // is not skipped.
        prefs.putLong("perloadAdExperimentCoolDownPeriod", 0)
    }

    @Test
    fun anImpressionIsCountedAndTheNextStartPreloadsThatAdUnitForALaterLoad() {
        val banner = load("exp_preload").ad as MediationBannerAd
        UrlOpener.init(app)
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(banner.view)
        awaitMain { views("exp_preload").isNotEmpty() }
        val view = views("exp_preload").single()
        // One impression gives a count of 1.0. The row also keeps the request configuration that a
        // later preload uses.
        assertEquals("exp-preload" to 1.0, view.adUnitId to view.viewCount)
        assertEquals("exp_preload", view.adRequestConfiguration.placement)
        // The load's backfill is taken out of the cache, so only the preload can fill it again.
        awaitMain { AdsCache.exists("exp_preload") }
        // Busy-waits, taking ads out of the cache until none is left, because getOrNull removes
        // the ad it returns.
        while (AdsCache.getOrNull("exp_preload", null) != null) Unit
        // Resetting the count to 0 means the preload below counts as the first and stays under the
        // maximum of 2.
        prefs.putLong("preloadCallCount", 0)
        runBlocking { manager.preloadAds(app, startConfig) }
        // The count goes from 0 to 1 as soon as preloadAds returns, before the preload job it
        // launched has ended.
        assertEquals(1L, prefs.getLong("preloadCallCount"))
        awaitPreload()
        val preloaded = AdsCache.getOrNull("exp_preload", null)!!
        // getOrNull took the preloaded ad out, so it is put back; the next load can then serve
        // that very ad.
        AdsCache.put("exp_preload", preloaded)
        assertSame(preloaded.ad, load("exp_preload").ad)
    }

    @Test
    fun theStartPreloadsNothingAtMaxPreloadCountAndDropsAnUnknownPlacement() = runBlocking {
        manager.preloadAdInitExperiment.incrementViewCount(AdCacheMap("gone-unit", "gone_placement", "DORVADOR"),
            experiment(10, 0), request("gone_placement"))
        // At a count of 2, equal to maxPreloadCount, preloadAds does nothing. The count stays at 2
        // and the row of the unknown placement remains.
        prefs.putLong("preloadCallCount", 2)
        manager.preloadAds(app, startConfig)
        awaitMain { true }
        assertEquals(2L, prefs.getLong("preloadCallCount"))
        assertEquals(1, views("gone_placement").size)
        // At a count of 1 the preload runs and raises the count to 2. Once the job ends, the row
        // of gone_placement, which no configured placement matches, has been deleted.
        prefs.putLong("preloadCallCount", 1)
        manager.preloadAds(app, startConfig)
        assertEquals(2L, prefs.getLong("preloadCallCount"))
        awaitPreload()
        assertEquals(0, views("gone_placement").size)
    }

    @Test
    fun theTopAdUnitsAreGroupedByPlacementWithinTheLimitAndNoneDuringTheCoolDown() = runBlocking {
        val impl = PreloadAdInitExperimentImpl(app)
        val store = PreferenceStoreImpl(app)
        store.putLong("perloadAdExperimentCoolDownPeriod", 0)
        // Views: p1/u1 three, p1/u2 one, p2/u3 two. The limit of 2 applies across all rows, so
        // only the top counts 3 and 2 (u1 and u3) come back, each grouped under its own placement.
        // u2 is dropped even though p1 would still have room.
        val counts = listOf(Triple("p1", "u1", 3), Triple("p1", "u2", 1), Triple("p2", "u3", 2))
        for ((placement, unit, times) in counts) repeat(times) {
            impl.incrementViewCount(AdCacheMap(unit, placement, "DORVADOR"), experiment(2, 60), request(placement))
        }
        val top = impl.getTopAdUnitIdsGroupedByPlacement(experiment(2, 60))!!
        assertEquals(mapOf("p1" to listOf("u1" to 3.0), "p2" to listOf("u3" to 2.0)),
            top.mapValues { (_, views) -> views.map { it.adUnitId to it.viewCount } })
        // The first read started a 60-minute cool-down.
        assertNull(impl.getTopAdUnitIdsGroupedByPlacement(experiment(2, 60)))
        // Resets the cool-down this test started so it cannot affect later tests.
        store.putLong("perloadAdExperimentCoolDownPeriod", 0)
    }

    @Test
    fun aViewInALaterPeriodDecaysTheOldCountAndStoresTheNewConfiguration() = runBlocking {
        val impl = PreloadAdInitExperimentImpl(app)
        val now = System.currentTimeMillis()
        val day = 24L * 60 * 60 * 1000
        // A row with 3.0 views, last viewed 60 days ago. With decayDays of 30, the old count is
        // multiplied by e^-2, about 0.135, before the new view adds 1. That gives about 1.406.
        dao.insert(PlacementViewEntity(0, "u", "p", 3.0, now - 60 * day, request("p")))
        val latest = AdRequestConfiguration.builder(app, "p").addCustomTargetingValue("age", "adult").build()
        // Two 30-day periods since the last view: 1 + 3 / e^2.
        impl.incrementViewCount(AdCacheMap("u", "p", "DORVADOR"), experiment(10, 0, decayDays = 30), latest)
        val view = dao.getPlacementAndAdUnit("p", "u").single()
        assertEquals(1 + 3 / exp(2.0), view.viewCount, 1e-9)
        // The view time moves to now, and the stored request configuration is replaced by the
        // latest one, with its age targeting.
        assertTrue(view.lastViewTime >= now)
        assertEquals(mapOf("age" to listOf("adult")), view.adRequestConfiguration.customTargetingValues)
    }
}
