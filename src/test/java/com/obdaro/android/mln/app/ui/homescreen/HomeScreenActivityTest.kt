/*
 * Launches HomeScreenActivity under Robolectric and walks its home stream through one run: first
 * an empty stream, then the loaded config, then the style switch, the weather toggle, a dismiss, a
 * push message and a topic tap. The companion holds every RxJava io task on a latch, so the
 * activity comes up before any io work runs, and the test releases the latch only after its
 * LocalHttpServer is listening. After each action, idle drains the main looper and lays out the
 * RecyclerView so that texts reads the rows bound at that moment; textsOf and buttonsOf walk each
 * row's view tree.
 */
package com.obdaro.android.mln.app.ui.homescreen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.stubs.LocalHttpServer
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers

@RunWith(RobolectricTestRunner::class)
class HomeScreenActivityTest {
    /**
     * The latch is shared by the whole class; release counts it down again so that any thread
     * still parked is freed, and then it clears the scheduler hook.
     */
    companion object {
        /** Holds the io work, the ad-config fetch that the Application starts among it, until the test lets it go. */
        private val configHeld = CountDownLatch(1)

        /**
         * Every io task gets a new thread that blocks on configHeld, so nothing scheduled on io
         * runs until countDown; after that, queued tasks and later ones run at once.
         */
        @BeforeClass @JvmStatic fun holdTheConfig() =
                RxJavaHooks.setOnIOScheduler { Schedulers.from { task -> thread { configHeld.await(); task.run() } } }

        @AfterClass @JvmStatic fun release() = configHeld.countDown().also { RxJavaHooks.reset() }
    }

    @Test
    fun launcherShowsHomeStreamAndEachChange() {
        val activity = Robolectric.buildActivity(HomeScreenActivity::class.java).setup().get()
        val stream = activity.findViewById<RecyclerView>(R.id.home_stream)
        // A RecyclerView creates child rows only on layout, so each idle measures and lays it out
        // at a fixed 1080 by 4000 size; rows that would fall below that height are never bound and
        // so never counted.
        fun idle() {
            shadowOf(Looper.getMainLooper()).idle()
            stream.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            stream.layout(0, 0, 1080, 4000)
        }
        // Collects the visible text of every laid-out row, in child order, so assertions on order
        // follow the on-screen order.
        fun texts(): List<String> = (0 until stream.childCount).flatMap { textsOf(stream.getChildAt(it)) }
        // Dismisses the first row whose texts contain the given string; it throws if no bound row
        // has that text.
        fun click(text: String) = (0 until stream.childCount).map { stream.getChildAt(it) }
                .first { text in textsOf(it) }.findViewById<View>(R.id.home_item_dismiss).performClick()
        val adapter = stream.adapter as StreamAdapter
        idle()
        // The config lands after onCreate: only then is the one presenter built, with the front-page ad.
        assertEquals(0, adapter.itemCount)
        // The server must be listening before the latch opens, because the held config fetch runs
        // as soon as it is released.
        val server = LocalHttpServer(File("stubs/www"), 8089).start()
        configHeld.countDown()
        // Polls up to 600 times, sleeping 50 ms and re-laying out only while the text is missing,
        // which gives the fetch roughly 30 seconds.
        repeat(600) { if ("Local events this week" !in texts()) { Thread.sleep(50); idle() } }
        server.stop()
        assertTrue("Local events this week" in texts())

        // Shipped categories: the three TAB ones, the weather tile on the WEATHER subcategory, the topic scroller.
        assertEquals(2, (stream.layoutManager as GridLayoutManager).spanCount)
        assertTrue(texts().containsAll(listOf("News", "Sports", "Entertainment", "Weather",
                "mln://nav/weather/forecast", "Breaking News", "Weather Alerts")))
        assertFalse("Alerts" in texts())
        // Checks only the relative order of these four labels, ignoring the other rows between
        // them.
        assertEquals(listOf("News", "Sports", "Local events this week", "Entertainment"),
                texts().filter { it in listOf("News", "Sports", "Local events this week", "Entertainment") }.takeLast(4))
        // In the default style the last four items are narrow, which the LIST switch below turns
        // wide.
        assertEquals(listOf(false, false, false, false), adapter.items.takeLast(4).map { it.isWide })

        // The style buttons are found by tag; choosing LIST makes every item wide and disables the
        // button for the style already in use.
        activity.findViewById<View>(R.id.home_styles).findViewWithTag<View>("LIST").performClick()
        idle()
        assertTrue(adapter.items.all { it.isWide })
        assertFalse(activity.findViewById<View>(R.id.home_styles).findViewWithTag<View>("LIST").isEnabled)

        activity.findViewById<View>(R.id.home_toggle_weather).performClick()
        idle()
        assertFalse("Weather" in texts())

        click("News")
        idle()
        assertFalse("News" in texts())

        // The message goes through the application's push module, and the new row must then be the
        // first child.
        MobileLocalNews.getPushModule().onMessageReceived(PushMessage("1", "Storm warning", false))
        idle()
        assertEquals("Storm warning", textsOf(stream.getChildAt(0)).first())
        assertTrue("mln://jump/push" in texts())

        (0 until stream.childCount).flatMap { buttonsOf(stream.getChildAt(it)) }
                .first { it.text == "Breaking News" }.performClick()
        idle()
        // Tapping a topic button removes that topic from the single scroller's list, leaving the
        // other two in order.
        assertEquals(listOf("Sports", "Weather Alerts"), adapter.items.filterIsInstance<ScrollableData>().single().topics)
        assertFalse("Breaking News" in texts())
    }

    /**
     * Views that are not VISIBLE are skipped together with their whole subtree, so hidden text
     * never counts as shown.
     */
    private fun textsOf(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike textsOf, this walk ignores visibility and returns every Button in the tree.
     */
    private fun buttonsOf(view: View): List<TextView> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttonsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
