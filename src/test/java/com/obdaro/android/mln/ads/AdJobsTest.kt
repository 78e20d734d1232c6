package com.obdaro.android.mln.ads

import android.app.Application
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.ads.config.constants.ContextId.*
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamDisplayAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.obdaro.android.mln.application.AdModule
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.stubs.LocalHttpServer
import com.squareup.picasso.Picasso
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.observers.TestSubscriber
import java.io.File
import java.time.Duration

/** Each job through the AdManager that AdModule builds from the served run config (stubs/www). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started when the instance is built, before setUp, because setUp's config URL comes from it;
     * JUnit makes a new instance per test, so each test has its own server, stopped in tearDown.
     */
    private val server = LocalHttpServer(File("stubs/www")).start()
    private lateinit var manager: AdManager

    @Before fun setUp() {
        // Picasso's setSingletonInstance throws once a singleton exists, so a later test in the
        // same process would fail here without runCatching.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
        // Blocks until the config is fetched and parsed, so every test starts with a ready
        // manager.
        manager = AdModule(app, OkNetwork(OkHttpClient()), server.url("ad_config/v4/prod/mln-app.json")).load().toBlocking().value()
    }

    @After fun tearDown() = server.stop()

    /** Runs the mediators side by side (an outside SDK that never answers costs its network's configured timeout). */
    private fun answers(vararg mediators: AdMediator<*>): List<Any?> {
        // Each mediator is subscribed as it is mapped, so their requests run side by side rather
        // than one after another.
        val subs = mediators.map { TestSubscriber<Any>().also { sub -> it.request(app).subscribe(sub) } }
        // A mediator has ended once it has completed or errored; one that finds no ad completes
        // without a value.
        idleUntil { subs.all { it.completions + it.onErrorEvents.size > 0 } }
        // Any error fails the test; singleOrNull turns an empty answer into null.
        return subs.map { it.assertNoErrors(); it.onNextEvents.singleOrNull() }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 3001 rounds of 50 ms looper time and 10 ms real sleep: about 150 s of looper time
        // and at least 30 s of real time before failing.
        for (i in 0..3000) {
            if (done()) return
            // Robolectric's main looper runs posted and delayed tasks only when told, so this
            // moves its clock on; the sleep gives the network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * The simple class names of the waterfall's requests, in the order the mediator tries them.
     */
    private fun names(mediator: AdMediator<*>) = mediator.waterfall.map { it.javaClass.simpleName }

    /**
     * Creates a holder inside a bare FrameLayout parent and binds the data to it, as a list
     * adapter would.
     */
    private fun bind(data: StreamData): RecyclerView.ViewHolder =
            data.getViewHolderFactory().createViewHolder(FrameLayout(app)).also { data.bind(it) }

    private fun RecyclerView.ViewHolder.text(id: Int) = itemView.findViewById<TextView>(id).text.toString()

    @Test fun mlnServesAppOpenBannerAndStreamAds() {
        val appOpen = manager.createAppOpenMediator(AdTargeting())
        assertEquals(listOf("DfpAppOpenRequest", "MlnAppOpenRequest"), names(appOpen))
        // All four run at once; destructuring takes the answers in the order the mediators are
        // passed.
        val (open, banner, box, feed) = answers(appOpen,
                manager.createBannerMediator(CATEGORY, AdTargeting("news", "local")),
                manager.createStreamMediator(FRONT_PAGE, AdTargeting()),
                manager.createStreamMediator(CATEGORY, AdTargeting("news", "local")))
        // The cast fails the test if the app-open mediator answered with another response kind.
        open as AdResponse.AppOpen
        assertEquals(server.url("mln/ad.png"), open.imageUrl)
        assertEquals("Read today's paper", open.callToAction)
        assertEquals(1, server.hits("mln/ad.png")) // prefetched before the answer
        open.recordImpression(app)
        open.handleClick(app, null)
        // handleClick started an activity whose data is the landing page URL.
        assertEquals(server.url("mln/landing.html"), shadowOf(app).nextStartedActivity.dataString)

        banner as AdResponse.Banner
        assertEquals("mln-banner-1", banner.debugId)
        assertEquals(20, banner.bannerRotationDelay)
        banner.onResume()
        banner.onResume()
        // This click on the banner's view and the app-open click above are the two clicks awaited
        // below.
        banner.adView.performClick()

        box as AdResponse.Stream
        feed as AdResponse.Stream
        // The wide and narrow stream answers bind different ads: the box shows the events
        // headline, and the feed shows the reporting one with its advertiser label.
        assertEquals("Local events this week", bind(box.getStreamData(true)).text(R.id.ad_headline))
        val feedHolder = bind(feed.getStreamData(false))
        assertEquals("Support local reporting", feedHolder.text(R.id.ad_headline))
        assertEquals("Advertisement", feedHolder.text(R.id.ad_advertiser))

        // Impressions and clicks reach the server asynchronously, so the test waits until four and
        // two of them have arrived.
        idleUntil { server.hits("mln/impression") == 4 && server.hits("mln/click") == 2 }
        // One fetch of mln/ads.json for each of the four mediators run.
        assertEquals(4, server.hits("mln/ads.json"))
    }

    @Test fun dfpRequestsReachTheSdkAndTheWaterfallMovesOn() {
        val banner = manager.createBannerMediator(FRONT_PAGE, AdTargeting())
        val mixed = manager.createMixedMediator(ARTICLE, PlacementId.FOLD, AdTargeting())
        assertEquals(listOf("DfpBannerRequest", "MlnBannerRequest"), names(banner))
        // Both waterfalls start with a DFP request. The banner falls through to the Mln answer,
        // while the mixed one, DFP then Facebook, ends with no ad and so yields null.
        assertEquals(listOf("DfpMixedAdRequest", "FacebookMixedAdRequest"), names(mixed))
        val (bannerAd, mixedAd) = answers(banner, mixed)
        assertEquals("mln-banner-1", (bannerAd as AdResponse.Banner).debugId)
        assertNull(mixedAd)
    }

    @Test fun facebookRequestsReachTheSdkAndTheWaterfallMovesOn() {
        val stream = manager.createStreamMediator(FRONT_PAGE, AdTargeting())
        // Facebook is tried first for the front-page stream; the Mln box ad is what answers.
        assertEquals(listOf("FacebookStreamAdRequest", "MlnStreamRequest"), names(stream))
        val box = answers(stream).single() as AdResponse.Stream
        assertEquals("Local events this week", bind(box.getStreamData(true)).text(R.id.ad_headline))
    }

    @Test fun vastMediatorAnswersTheConfiguredTagUri() {
        val video = manager.createVideoMediator(MEDIA, AdTargeting(size = AdTargeting.Size(1080, 607)))
        // single fails the test if the mediator completes without an answer.
        val answer = video.request(app).toBlocking().single()
        assertEquals(Uri.parse(server.url("vast/preroll.xml")), answer.vastTagUri)
    }

    @Test fun streamAdHoldersShowTheirAds() {
        val adView = PublisherAdView(app)
        val holder = DfpStreamDisplayAdViewHolder.factory(true).createViewHolder(FrameLayout(app))
        // Binding moves the ad view into the holder's ad_view_frame; unbind detaches it again.
        DfpAdStreamDisplayData(adView, "unit", true).bind(holder)
        val frame = holder.itemView.findViewById<FrameLayout>(R.id.ad_view_frame)
        assertSame(frame, adView.parent)
        assertEquals("Advertisement", holder.text(R.id.bottom_textview))
        holder.setTint(Color.RED)
        assertEquals(Color.RED, holder.itemView.findViewById<TextView>(R.id.bottom_textview).currentTextColor)
        holder.unbind()
        assertNull(adView.parent)

        // Overriding the getters gives a NativeAd whose texts are fixed by the test, with no
        // loadAd call.
        val facebookAd = object : NativeAd(app, "placement") {
            override fun getAdHeadline() = "Facebook headline"
            override fun getAdBodyText() = "Body"
            override fun getAdCallToAction() = "Install"
            override fun getAdvertiserName() = "Advertiser"
        }
        val facebookHolder = bind(FacebookStreamData(facebookAd, true))
        // Each text lands in its own view: headline, body, call to action and advertiser.
        assertEquals(listOf("Facebook headline", "Body", "Install", "Advertiser"),
                listOf(R.id.ad_headline, R.id.ad_body, R.id.ad_call_to_action, R.id.ad_advertiser).map { facebookHolder.text(it) })
    }
}
