/*
 * Checks AdManager's waterfall rules with scripted networks, and which contexts each real network
 * serves. manager builds a JSON config in which every id is a VAST network and the media videoPlay
 * placement lists them in the given order. It then hands AdManager a factory for the VAST type.
 * The scripted factory makes one video request per network, with behaviour picked by the id's
 * prefix. Each request appends its id to calls when asked, so tests compare both the answer and
 * the order in which networks were tried.
 */
package com.obdaro.android.mln.ads

import android.app.Application
import android.content.Context
import android.net.Uri
import com.google.gson.GsonBuilder
import com.obdaro.ads.config.AdConfiguration
import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.ContextId.*
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.android.mln.ads.headerbid.HeaderNetwork
import com.obdaro.android.mln.ads.mediation.*
import com.obdaro.android.mln.ads.mediation.dfp.DfpAdNetwork
import com.obdaro.android.mln.ads.mediation.facebook.FacebookAdNetwork
import com.obdaro.android.mln.ads.mediation.mln.MlnAdNetwork
import com.obdaro.android.mln.ads.mediation.vast.VastAdNetwork
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.mlndata.network.OkNetwork
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import rx.Observable
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdMediationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val network = OkNetwork(OkHttpClient())
    /**
     * Ids of the networks whose requestAd ran, in order; tests clear it between requests.
     */
    private val calls = mutableListOf<String>()

    /** Per config id: "broken…" is refused, "fail…" errors, "none…" has no ad, "slow…" never answers in its 1 s, others answer their id. */
    private val scripted = object : AdManager.NetworkFactory {
        override fun createNetwork(networkConfig: AdNetworkConfig, headerNetworks: Map<String, HeaderNetwork>): AdNetwork {
            val id = networkConfig.id
            // Throws IllegalStateException for a refused id, which AdManager is expected to
            // survive by leaving that network out.
            check(!id.startsWith("broken"))
            // Every network made here is a video network, whatever the config says.
            return object : AdNetwork.Video {
                override fun createVideoRequest(contextId: ContextId, param: AdNetworkParameter?) = object : AdRequest.Video() {
                    override val name = id
                    // Only slow requests carry their own time-out; the others get the mediator's
                    // default.
                    override val timeOut: Int? = if (id.startsWith("slow")) 1 else null
                    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Video> {
                        calls += id
                        return when {
                            // The error, the empty observable and the one that never emits are the
                            // three ways a waterfall step can fail here.
                            id.startsWith("fail") -> Observable.error(IOException(id))
                            id.startsWith("none") -> Observable.empty()
                            id.startsWith("slow") -> Observable.never()
                            else -> Observable.just(VastAdNetwork.Response(Uri.parse(id)))
                        }
                    }
                }
            }
        }
    }

    private fun manager(vararg ids: String, factory: AdManager.NetworkFactory = scripted): AdManager {
        // Every network has type VAST so that all of them go through the one factory mapped below;
        // the scripted factory never reads the url value.
        val networks = ids.joinToString(",") { """{"id": "$it", "type": "VAST", "config": {"url": "u"}}""" }
        val waterfall = ids.joinToString(",") { """{"networkId": "$it"}""" }
        // Only media has a placement, so a mediator for any other context finds no networks.
        val json = """{"networks": [$networks], "placements": {"media": {"videoPlay": {"waterfall": [$waterfall]}}}}"""
        // Parsed with a Gson that has AdGsonAdapter's adapters registered.
        val config = AdGsonAdapter.adapt(GsonBuilder()).create().fromJson(json, AdConfiguration::class.java)
        return AdManager(config, mapOf(NetworkType.VAST to factory))
    }

    /**
     * Null when the mediator ends without an ad; otherwise the answering network's id, since
     * scripted answers use the id as the tag URI.
     */
    private fun AdMediator<AdResponse.Video>.answer(): String? =
            request(app).toBlocking().singleOrDefault(null)?.vastTagUri?.toString()

    @Test fun mediatorRunsTheWaterfallInOrderAndSkipsAFailedNetworkNextTime() {
        // Trace: slow is dropped at its 1 s time-out, none completes empty, fail errors, ad1
        // answers and ad2 is never asked.
        val mediator = manager("slow", "none", "fail", "ad1", "ad2").createVideoMediator(MEDIA, AdTargeting())
        val started = System.nanoTime()
        assertEquals("ad1", mediator.answer())
        // The slow network is dropped after its own 1 s timeout, not the 10 s default.
        assertTrue(System.nanoTime() - started < 5_000_000_000L)
        assertEquals(listOf("slow", "none", "fail", "ad1"), calls)
        calls.clear()
        assertEquals("ad1", mediator.answer())
        // On the second run slow and fail, which timed out or errored, are skipped, while none,
        // which only had no ad, is asked again.
        assertEquals(listOf("none", "ad1"), calls)
    }

    @Test fun disabledTargetingAndRefusedNetworksRequestNothing() {
        val manager = manager("broken", "ad1")
        // With ads disabled, no network is asked at all.
        assertNull(manager.createVideoMediator(MEDIA, AdTargeting(enableAds = false)).answer())
        assertEquals(listOf<String>(), calls)
        // broken was refused, so ad1 is the whole waterfall.
        assertEquals("ad1", manager.createVideoMediator(MEDIA, AdTargeting()).answer())
        assertEquals(listOf("ad1"), calls)
        // ARTICLE has no placement, so there is no answer.
        assertNull(manager.createVideoMediator(ARTICLE, AdTargeting()).answer())

        // Each factory refuses another network type's config; AdManager leaves such a network out.
        val vast = AdNetworkConfig.Vast("v", "u", null)
        val dfp = AdNetworkConfig.DFP("d", "unit", 30, null, null, false, false, 10)
        listOf(DfpAdNetwork.Factory(), MlnAdNetwork.Factory(network), FacebookAdNetwork.Factory(app)).forEach {
            assertThrows(IllegalStateException::class.java) { it.createNetwork(vast, mapOf()) }
        }
        assertThrows(IllegalStateException::class.java) { VastAdNetwork.Factory().createNetwork(dfp, mapOf()) }
        // A DFP factory mapped to the VAST type refuses the VAST config, and the mediator's
        // waterfall comes out empty instead of failing.
        assertEquals(listOf<Any>(), manager("v", factory = DfpAdNetwork.Factory()).createVideoMediator(MEDIA, AdTargeting()).waterfall)
    }

    @Test fun eachNetworkServesItsContexts() {
        val mln = MlnAdNetwork(MlnAdService(network, "http://127.0.0.1/a", "http://127.0.0.1/i", "http://127.0.0.1/c"), 30, 10)
        val contexts = ContextId.values().toList()
        assertEquals(listOf(FRONT_PAGE, CATEGORY, ARTICLE), contexts.filter { mln.createBannerRequest(it, null) != null })
        assertEquals(listOf(APP_OPEN), contexts.filter { mln.createAppOpenRequest(it, null) != null })
        // mapNotNull drops contexts without a stream request, leaving exactly two, named box and
        // feed.
        assertEquals(listOf("box", "feed"), contexts.mapNotNull { mln.createStreamRequest(it, null)?.name })

        val facebook = FacebookAdNetwork("placement", 10)
        assertEquals(listOf(FRONT_PAGE, CATEGORY), contexts.filter { facebook.createStreamRequest(it, null) != null })
        assertEquals(listOf(ARTICLE), contexts.filter { facebook.createMixedRequest(it, null) != null })

        val dfpConfig = AdNetworkConfig.DFP("d", "unit", 30, null, null, false, false, 10)
        val dfp = DfpAdNetwork.Factory().createNetwork(dfpConfig, mapOf()) as DfpAdNetwork
        val dfpWithTemplate = DfpAdNetwork.Factory().createNetwork(dfpConfig.copy(appOpenTemplateId = "t"), mapOf()) as DfpAdNetwork
        // Without appOpenTemplateId the DFP network makes no app-open request; with one, the
        // request is named after the ad unit.
        assertNull(dfp.createAppOpenRequest(APP_OPEN, null))
        assertEquals("unit", dfpWithTemplate.createAppOpenRequest(APP_OPEN, null)?.name)
        // DFP serves banner and mixed requests in every context.
        assertTrue(contexts.all { dfp.createBannerRequest(it, null) != null && dfp.createMixedRequest(it, null) != null })
    }
}
