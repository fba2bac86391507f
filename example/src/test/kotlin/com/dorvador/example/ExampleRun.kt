package com.dorvador.example

import android.content.Intent
import com.dorvador.stubs.StandInServer
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.nio.file.Files

/**
 * Runs the example app under Robolectric against the stand-in server, serving example/config/example-config.json,
 * and prints what came back for each of its placements.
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
        println("example: events posted to the stand-in server: ${server.events().size}, trackers called: ${server.trackers.size}")
    }
}
