package example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obdaro.android.mln.app.ui.homescreen.HomeScreenActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.stubs.LocalHttpServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * Starts the app under Robolectric as a device would: the stand-in servers on 127.0.0.1:8089 (the
 * app's ad config URL), the Application from the manifest, then the launcher activity, or
 * ArticleStreamActivity when -Darticle.video=URL is given (with -Darticle.title, -Darticle.image).
 * Prints what the screen shows, after a push of -Dstart.push, after each tap of -Dstart.click and on
 * -Dstart.pause, and saves a screenshot under target/start/.
 * Run: mvn -q test -Dtest=StartApp [-Darticle.video=...] [-Dstart.push=TEXT] [-Dstart.click=still_image] [-Dstart.pause=true]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        try {
            val video = System.getProperty("article.video")
            val controller = if (video == null) {
                Robolectric.buildActivity(HomeScreenActivity::class.java).setup()
            } else {
                val subcategory = Subcategory("highlights", "Highlights", SubcategoryType.VIDEO)
                Category("sports", "Sports", 1, listOf(subcategory))
                val intent = ArticleStreamActivity.newIntent(RuntimeEnvironment.getApplication(),
                        System.getProperty("article.title", "A video article"), System.getProperty("article.image"), video, subcategory)
                Robolectric.buildActivity(ArticleStreamActivity::class.java, intent).setup()
            }
            val activity: Activity = controller.get()
            settle()
            show(activity, "started")
            // A push, handed in as the push service would: -Dstart.push=TEXT (-Dstart.push.liveTile=true for a live tile).
            System.getProperty("start.push")?.let {
                MobileLocalNews.getPushModule().onMessageReceived(
                        PushMessage(UUID.randomUUID().toString(), it, java.lang.Boolean.getBoolean("start.push.liveTile")))
                settle()
                show(activity, "after a push")
            }
            // What a user does next: taps on the views named by -Dstart.click=id,id, then leaving (-Dstart.pause).
            for (name in System.getProperty("start.click", "").split(",").filter { it.isNotBlank() }) {
                activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName)).performClick()
                settle()
                show(activity, "after a tap on $name")
            }
            screenshot(activity)
            if (java.lang.Boolean.getBoolean("start.pause")) {
                controller.pause()
                settle()
                show(activity, "paused")
            }
        } finally {
            server.stop()
        }
    }

    private fun show(activity: Activity, step: String) {
        println("Screen of ${activity.javaClass.simpleName}, $step:")
        show(activity.window.decorView, "  ")
        println("Stand-in server requests: ${server.requests}")
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.path}")
    }

    /**
     * Lets the background fetches land and the main looper run what they post (and draw frames),
     * for -Dstart.seconds (default 15: an ad network that never answers times out after 10).
     */
    private fun settle() {
        repeat(10 * Integer.getInteger("start.seconds", 15)) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }

    companion object {
        private val server = LocalHttpServer(File("stubs/www"), 8089)

        /** Before the Application, which fetches the ad config as it starts. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.start()
        }
    }
}
