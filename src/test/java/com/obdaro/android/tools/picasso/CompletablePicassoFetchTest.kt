/*
 * Checks that CompletablePicassoFetch completes both when it loads an image and when the load
 * fails. A 4 by 4 PNG served by LocalHttpServer is fetched twice, and the server must see only one
 * request. A URL on a closed port must still complete rather than error.
 */
package com.obdaro.android.tools.picasso

import android.os.Looper
import com.obdaro.stubs.LocalHttpServer
import com.squareup.picasso.Picasso
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompletablePicassoFetchTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Polls up to 301 times, advancing the main looper by 50 ms and sleeping 10 ms until the
     * completable finishes, then asserts completion.
     */
    private fun fetch(url: String) = CompletablePicassoFetch.fetch(url).test().apply {
        for (i in 0..300) if (completions == 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
        assertCompleted()
    }

    @Test fun cachesServedImageAndCompletesOnFailure() {
        // setSingletonInstance throws once a singleton exists, so a failure here is ignored.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build()) }
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", File(tmp.root, "a.png"))
        val server = LocalHttpServer(tmp.root).start()
        try {
            fetch(server.url("a.png"))
            fetch(server.url("a.png")) // from Picasso's memory cache
            Assert.assertEquals(1, server.hits("a.png"))
            // Nothing listens on port 1, so the load fails, yet the fetch must still complete.
            fetch("http://127.0.0.1:1/none.png")
        } finally {
            server.stop()
        }
    }
}
