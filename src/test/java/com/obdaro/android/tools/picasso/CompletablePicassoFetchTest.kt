package com.obdaro.android.tools.picasso

import android.app.Application
import android.os.Looper
import com.obdaro.stubs.LocalHttpServer
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompletablePicassoFetchTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun fetchCompletes(url: String) {
        val sub = CompletablePicassoFetch.fetch(url).test()
        for (i in 0..500) {
            if (sub.completions > 0) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
        sub.assertCompleted().assertNoErrors()
    }

    @Test fun cachesServedImageAndCompletesOnFailure() {
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build()) }
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", File(tmp.root, "a.png"))
        val server = LocalHttpServer(tmp.root).start()
        try {
            fetchCompletes(server.url("a.png"))
            fetchCompletes(server.url("a.png")) // from Picasso's memory cache
            assertEquals(1, server.hits("a.png"))
            fetchCompletes(server.url("missing.png"))
            fetchCompletes("http://127.0.0.1:1/none.png")
        } finally {
            server.stop()
        }
    }
}
