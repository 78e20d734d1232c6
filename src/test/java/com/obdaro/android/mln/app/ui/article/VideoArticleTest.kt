/*
 * Tests video articles against a LocalHttpServer whose root is a temporary folder holding a copy
 * of the sample clip and a still image. The activity test launches ArticleStreamActivity with an
 * intent for those URLs. It follows the still, playback, the analytics event, the end of the clip,
 * fullscreen, pause and a failing clip. The other tests bind a VideoController to the
 * video_article layout inside a plain Activity and drive it directly. One of them uses ClockPlayer
 * so the looper clock decides every position read. awaitUntil alternates real sleeps with looper
 * time because ExoPlayer and the server work on their own threads.
 */
package com.obdaro.android.mln.app.ui.article

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.session.EventRecorder
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.events.generic.MediaViewEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.stubs.LocalHttpServer
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class VideoArticleTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: LocalHttpServer
    private val subcategory = Subcategory("highlights", "Highlights", SubcategoryType.VIDEO)
            .also { Category("sports", "Sports", 1, listOf(it)) }

    @Before
    fun setUp() {
        // The clip is copied rather than served from stubs/www, so the server root holds only the
        // files these tests read.
        File("stubs/www/video/sample.mp4").copyTo(File(folder.root, "clip.mp4"))
        // Only the still's fetch is checked, never its pixels.
        folder.newFile("still.png").writeBytes(ByteArray(64))
        // Started after the files exist, with the temporary folder as its root.
        server = LocalHttpServer(folder.root).start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun articleActivityShowsPlaysPausesAndFails() {
        val events = mutableListOf<Event>()
        // Reflection reaches the session's private recorder list and appends a recorder that
        // collects every event into events.
        @Suppress("UNCHECKED_CAST")
        (MLNSession::class.java.getDeclaredField("mRecorders").apply { isAccessible = true }
                .get(MobileLocalNews.getSession()) as MutableList<EventRecorder>)
                .add(object : BaseEventRecorder() { override fun onEvent(event: Event) { events += event } })

        val activityController = launch("clip.mp4")
        val activity = activityController.get()
        val still = activity.findViewById<View>(R.id.still_image)
        assertEquals("Storm footage", activity.findViewById<TextView>(R.id.native_title).text)
        assertEquals(View.VISIBLE, still.visibility)
        // The still loads on its own threads, so the test waits until the server has served it.
        awaitUntil { server.hits("still.png") > 0 }

        // A tap on the still starts the served clip and hides the still.
        still.performClick()
        val player = activity.playerContainer.player
        assertEquals(server.url("clip.mp4"), player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertEquals(View.GONE, still.visibility)
        awaitUntil { server.hits("clip.mp4") > 0 }
        // Starting the clip records exactly one media view event, labelled with the article title.
        val viewed = events.filterIsInstance<MediaViewEvent>().single()
        assertEquals("Video Played", viewed.eventAction)
        assertEquals("Storm footage", viewed.eventLabel)
        // The clip, which has no captions, plays to its end: the controller shows, the CC button stays hidden.
        awaitUntil { player.playbackState == Player.STATE_ENDED }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.controller).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.closed_caption).visibility)

        activity.findViewById<View>(R.id.fullscreen_button).performClick()
        // Fullscreen asks for sensor landscape and hides the title.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.native_title).visibility)

        // Pausing the activity stops playback and shows the still again.
        activityController.pause()
        assertEquals(View.VISIBLE, still.visibility)
        assertFalse(player.playWhenReady)
        activityController.destroy()

        // The server has no file at this path: the request is still made, and then the error group
        // replaces the still.
        val missingController = launch("missing.mp4")
        val missing = missingController.get()
        missing.findViewById<View>(R.id.still_image).performClick()
        awaitUntil { missing.findViewById<View>(R.id.error_group).visibility == View.VISIBLE }
        assertEquals(View.GONE, missing.findViewById<View>(R.id.still_image).visibility)
        assertTrue(server.hits("missing.mp4") > 0)
        missingController.destroy()
    }

    @Test
    fun controllerRules() {
        val (view, controller) = boundController()
        val context = view.context
        val still = view.findViewById<View>(R.id.still_image)
        val controls = view.findViewById<PlayerControlView>(R.id.controller)
        val first = PlayerContainer(context, SimpleExoPlayer.Builder(context).build())
        controller.setPlayerContainer(first, false, true)

        // setActive with the state it already has does nothing: an inactive controller is not paused.
        still.performClick()
        controller.setActive(false)
        assertTrue(first.player.playWhenReady)
        assertEquals(View.GONE, still.visibility)
        // Activating and then deactivating is a real change, so now the player pauses and the
        // still returns.
        controller.setActive(true)
        controller.setActive(false)
        assertFalse(first.player.playWhenReady)
        assertEquals(View.VISIBLE, still.visibility)

        // Card mode shows the padding and sends taps to the footer listener; the same mode again is ignored.
        var footerTaps = 0
        controller.setCardMode(true) { footerTaps++ }
        // Card mode is already on, so this second call is ignored and its listener never counts.
        controller.setCardMode(true) { footerTaps += 100 }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.card_mode_padding).visibility)
        view.performClick()
        assertEquals(1, footerTaps)
        // Leaving card mode drops the footer listener, so the tap adds nothing.
        controller.setCardMode(false) { footerTaps += 100 }
        view.performClick()
        assertEquals(1, footerTaps)
        assertEquals(View.GONE, view.findViewById<View>(R.id.card_mode_padding).visibility)

        // Resume in the same container: no caption track hides the CC button.
        controller.resumeMedia(first)
        assertEquals(View.GONE, controls.findViewById<View>(R.id.closed_caption).visibility)

        // Resume with another container rewires the views to it, without playing.
        val second = PlayerContainer(context, SimpleExoPlayer.Builder(context).build())
        controller.resumeMedia(second)
        // The controls now drive the second player, and its texture view sits in video_frame.
        assertSame(second.player, controls.player)
        assertSame(view.findViewById(R.id.video_frame), second.textureView.parent)
        assertFalse(second.player.playWhenReady)
        controller.unbind()
        // Both players were built by this test and are released here.
        first.player.release()
        second.player.release()
    }

    @Test
    fun durationWaitsForTheNextWholeSecondButAtLeast200Ms() {
        val (view, controller) = boundController()
        // Frames then take no time, so only the test moves the clock.
        ShadowChoreographer.setFrameDelay(Duration.ZERO)
        // ClockPlayer reports a fixed state and duration and whatever position the test sets.
        val player = ClockPlayer(view.context)
        controller.setPlayerContainer(PlayerContainer(view.context, player), false, true)
        val duration = view.findViewById<TextView>(R.id.duration)

        // Playing: up to the next whole second, plus a second when under 200 ms; paused: one second.
        for ((position, playing, delay) in listOf(Triple(12_300L, true, 700L), Triple(12_850L, true, 1150L), Triple(12_300L, false, 1000L))) {
            player.position = position
            player.playing = playing
            // Hide then show so each case starts from a fresh show; reads is cleared in between,
            // keeping only reads made from this show on.
            controller.showController(false)
            player.reads.clear()
            controller.showController(true)
            // One ms short of the delay, only the read at show time has happened; the next ms
            // brings the second read, exactly delay after the first.
            ShadowLooper.idleMainLooper(delay - 1, TimeUnit.MILLISECONDS)
            assertEquals(1, player.reads.size)
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
            assertEquals(listOf(delay), player.reads.zipWithNext { a, b -> b - a })
        }
        // The time shown is what remains: 60,000 - 12,300 ms.
        assertEquals("00:48", duration.text.toString())
        controller.unbind()
        player.release()
    }

    /** A player at STATE_READY whose position is set by the test; it notes when the position is read. */
    private class ClockPlayer(context: Context) : SimpleExoPlayer(SimpleExoPlayer.Builder(context)) {
        var position = 0L
        var playing = true
        val reads = mutableListOf<Long>()
        /**
         * Always ready, so the controller treats the position as live; playing is the test's
         * switch.
         */
        override fun getPlaybackState() = Player.STATE_READY
        override fun getPlayWhenReady() = playing
        override fun getDuration() = 60_000L
        /**
         * Each read logs SystemClock.uptimeMillis, which Robolectric's paused looper moves only as
         * the test idles it.
         */
        override fun getCurrentPosition() = position.also { reads += SystemClock.uptimeMillis() }
    }

    /**
     * setup takes the activity through create, start and resume, with the title, still and clip
     * URLs in its intent.
     */
    private fun launch(videoPath: String) = Robolectric.buildActivity(ArticleStreamActivity::class.java,
            ArticleStreamActivity.newIntent(RuntimeEnvironment.getApplication(), "Storm footage",
                    server.url("still.png"), server.url(videoPath), subcategory)).setup()

    /**
     * A plain Activity with the video_article layout, and a controller bound to an article whose
     * one media item is the served clip.
     */
    private fun boundController(): Pair<View, VideoController> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(R.layout.video_article)
        val view = activity.findViewById<View>(R.id.video_article)
        val article = Article("Storm footage", null, null, listOf(MediaItem(MediaItem.MediaType.VIDEO, MediaItem.Entry(server.url("clip.mp4")))))
        return view to VideoController(view).apply { bind(article, subcategory) }
    }

    /**
     * Up to 100 rounds of 20 ms real sleep and 250 ms of looper time: about 2 s of real time and
     * 25 s of looper time before failing.
     */
    private fun awaitUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
        }
        fail("condition not met")
    }
}
