/*
 * Tests AdRequestFlowExperiment, which draws variant S or P for a placement and keeps the draw in
 * the experiment table until its end time. The experiment value acts as the chance of S: "1" gave
 * S and "0" gave P here. storedAt asks the DAO for the value still valid a given number of minutes
 * from now. Placement names carry nanoTime, so draws stored by earlier runs cannot apply.
 */
package com.dorvador.sdk.mediation

import com.dorvador.sdk.mediation.database.AdsSterDatabase
import com.dorvador.sdk.mediation.experiments.AdRequestFlowExperiment
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** adRequestFlowExp: the placement's draw of S or P, stored until its end time. */
@RunWith(RobolectricTestRunner::class)
class RequestFlowExperimentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AdsSterDatabase.getInstance(app).experimentDao()
    private fun flow(value: String?, minutes: Int = 60, enabled: Boolean = true) =
        Experiment("adRequestFlowExp", enabled, minutes, value)
    private fun storedAt(placement: String, minutesFromNow: Long) = runBlocking {
        dao.getExperimentValueOrNull(placement, "adRequestFlowExp",
            System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutesFromNow))
    }

    @Test
    fun aLoadStoresThePlacementsDrawUntilItsDurationEnds() {
        assertEquals(SDK.DORVADOR, load("flow_s").ad!!.sdk)
        // flow_s draws S with probability 1 for 60 minutes.
        assertEquals("S", storedAt("flow_s", 59))
        // The row is valid at 59 minutes but not at 61, so its end time is about 60 minutes after
        // the load.
        assertNull(storedAt("flow_s", 61))
    }

    @Test
    fun theDrawFollowsTheProbabilityAndIsKeptWhileItLasts() = runBlocking {
        val experiment = AdRequestFlowExperiment(app)
        val placement = "flow_rule_${System.nanoTime()}"
        assertEquals("S", experiment.getExperiment(placement, flow("1")))
        // The stored S is kept even though the new value "0" would draw P, because the 60-minute
        // draw has not ended.
        assertEquals("S", experiment.getExperiment(placement, flow("0")))
        assertEquals("P", experiment.getExperiment("$placement-p", flow("0")))
        // A disabled experiment gives null and stores nothing.
        assertNull(experiment.getExperiment("$placement-off", flow("1", enabled = false)))
        assertNull(storedAt("$placement-off", 0))
    }

    @Test
    fun anEndedDrawIsDroppedAndTheNextRequestDrawsAgain() = runBlocking {
        val experiment = AdRequestFlowExperiment(app)
        val placement = "flow_end_${System.nanoTime()}"
        // A duration of 0 ends the draw at once, and the sleep makes sure the clock has passed its
        // end time.
        assertEquals("S", experiment.getExperiment(placement, flow("1", minutes = 0)))
        Thread.sleep(2)
        // The ended draw gives no variant (the load runs in parallel) and is removed.
        assertNull(experiment.getExperiment(placement, flow("0")))
        // The next call draws afresh with "0", which gives P, and stores it for another 60
        // minutes.
        assertEquals("P", experiment.getExperiment(placement, flow("0")))
        assertEquals("P", storedAt(placement, 59))
    }
}
