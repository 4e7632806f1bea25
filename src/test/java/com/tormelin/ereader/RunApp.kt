package com.tormelin.ereader

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: build/run-app.sh runs it to start the app from the launcher against the server
 * stand-in, print what the main screen shows and save a picture of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        AppDriver.startServer()
        val main = AppDriver.launchToMain()
        AppDriver.idle(2_000)
        println("Main screen texts:")
        AppDriver.shownTexts(main.window.decorView).forEach { println("  $it") }
        val picture = File("target/main-screen.png").absoluteFile
        AppDriver.screenshot(main, picture)
        println("Screenshot: $picture")
    }
}
