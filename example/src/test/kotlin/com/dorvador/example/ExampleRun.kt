package com.dorvador.example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.dorvador.stubs.StandInServer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Runs the example app under Robolectric against the stand-in server, serving example/config/example-config.json,
 * and prints what came back for each of its placements. The config stores analytics events (uploadImmediately off);
 * WorkManager's test driver then runs the upload worker the SDK scheduled, as the device would later on.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    private val server = StandInServer("YOUR_SECRET_KEY").start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun run() {
        val json = File("config/example-config.json").readText().replace("\${origin}", server.origin())
        server.mainConfig = Files.createTempFile("example", ".json").also { Files.writeString(it, json) }
        System.setProperty("dorvador.configOrigin", server.origin())
        System.setProperty("dorvador.liftoffRtbOrigin", server.origin())
        // The host app's merged manifest starts WorkManager; here its test driver does.
        val app = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val placements = Regex("\"id\": \"([a-z_]+)\", \"requestConfigurations\"").findAll(json).map { it.groupValues[1] }.toList()
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("placements", placements.joinToString(","))
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline &&
            placements.any { p -> activity.log.none { it.startsWith("$p: ") } }) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        // Each screen that showAd started opens as the device would; its close delay passes, then it is closed.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { started ->
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup()
            repeat(40) {
                if (!screen.get().isFinishing) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); Thread.sleep(50) }
            }
            if (!screen.get().isFinishing) screen.get().onBackPressed()
            screen.pause().stop().destroy()
        }
        // The SDK's event store, read as the device's database file.
        fun stored() = app.openOrCreateDatabase("analytics_db", 0, null).use { db ->
            db.rawQuery("SELECT COUNT(*) FROM analytics_events", null).use { it.moveToFirst(); it.getInt(0) }
        }
        println("example: events stored: ${stored()}, posts to the stand-in server: ${server.events().size}, trackers called: ${server.trackers.size}")
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("event_logger_worker").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(work.id); setInitialDelayMet(work.id) }
        while (System.currentTimeMillis() < deadline + 10_000 && stored() > 0) {
            Thread.sleep(50)
        }
        println("example: after the upload worker ran: events stored: ${stored()}, posts: ${server.events().size}")
    }
}
