/*
 * Runs AdConfiguration.create end to end. JSON is written to a temporary folder, or read from the
 * stub files, then served by a local HTTP server, fetched through OkNetwork and waited on. The
 * tests check the parsed header networks, ad networks and placement waterfalls, and every
 * ParseIssue with its reason, phase and order. They also check that a config which cannot be
 * fetched or read becomes the error config. The server field is shared within a test so that
 * stop() can shut down whatever was started.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.AdNetworkParameter.Dfp
import com.obdaro.ads.config.ParseIssue.Phase
import com.obdaro.ads.config.ParseIssue.Reason.*
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.stubs.LocalHttpServer
import com.google.gson.JsonSyntaxException
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric because RxJava's schedulers read android.os.Build, which android-all on the classpath can't run bare. */
@RunWith(RobolectricTestRunner::class)
class AdConfigurationTest {
    /**
     * A new empty folder for each test; parse writes c.json into its root.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val network = OkNetwork(OkHttpClient())
    /**
     * Set by serve; stays null in a test that starts no server through it.
     */
    private var server: LocalHttpServer? = null

    @After fun stop() { server?.stop() }

    /**
     * Starts the server and also keeps it for teardown.
     */
    private fun serve(root: java.io.File) = LocalHttpServer(root).start().also { server = it }

    /**
     * Blocks the test thread until create delivers its one configuration.
     */
    private fun fetch(url: String) = AdConfiguration.create(network, url).toBlocking().value()

    /** Serves [json] as a config file and parses it through [AdConfiguration.create]. */
    private fun parse(json: String): AdConfiguration {
        tmp.root.resolve("c.json").writeText(json)
        // Starts a server over the temporary folder only if none is running yet.
        return fetch((server ?: serve(tmp.root)).url("c.json"))
    }

    /**
     * The config text goes in raw, so callers can pass an object, a string or anything else to
     * reach each parse failure.
     */
    private fun net(id: String, type: String, config: String) = """{"id":"$id","type":"$type","config":$config}"""

    @Test fun fetchesAndParsesTheShippedSampleConfig() {
        val srv = serve(java.io.File("stubs/www"))
        val config = fetch(srv.url("ad_config/v4/prod/mln-app.json"))

        assertEquals(listOf<ParseIssue>(), config.parseErrors)
        assertFalse(AdConfiguration.isErrorConfig(config))
        // One request only, so parsing the config does not fetch the file again.
        assertEquals(1, srv.hits("ad_config/v4/prod/mln-app.json"))
        assertEquals(mapOf("a9" to HeaderNetworkConfig.A9("a9", "sample-app-key",
                mapOf("320x50" to "slot-banner", "300x250" to "slot-rect"))), config.headerNetworks)
        // The sample file has at least one network of every NetworkType.
        assertEquals(NetworkType.values().toSet(), config.adNetworks.values.map { it.type }.toSet())
        val dfp = AdNetworkConfig.DFP("dfp", "/1234/mln/app", 30, "11223344", "a9", true, true, 8)
        val mln = AdNetworkConfig.MLN("mln", srv.url("mln/ads.json"), srv.url("mln/click"), srv.url("mln/impression"), 20, 10)
        val facebook = AdNetworkConfig.Facebook("facebook", "123456789_987654321", 5)
        assertEquals(dfp, config.adNetworks["dfp"])
        assertEquals(mln, config.adNetworks["mln"])
        assertEquals(AdNetworkConfig.Vast("vast", srv.url("vast/preroll.xml"), "a9"), config.adNetworks["vast"])
        assertEquals(AdNetworkConfig.Nativo("nativo", mapOf("news" to "https://news.example.invalid/nativo"), 10),
                config.adNetworks["nativo"])
        assertEquals(AdNetworkConfig.Taboola("taboola", "sample-publisher", "thumbnails-a", "Below Article", "article", "mix", 10),
                config.adNetworks["taboola"])

        assertEquals(8, config.totalPlacements)
        // Placements come back keyed by every ContextId, in declaration order.
        assertEquals(ContextId.values().toList(), config.allPlacements.map { it.key }.toList())
        assertEquals(listOf(PlacementConfig.Entry(dfp, null), PlacementConfig.Entry(mln, null)),
                config.getPlacement(ContextId.APP_OPEN, PlacementId.APP_OPEN).waterfall)
        assertEquals(listOf(PlacementConfig.Entry(dfp, Dfp.Display(listOf(Dfp.AdSize.RECTANGLE, Dfp.AdSize.BANNER))),
                PlacementConfig.Entry(facebook, null)), config.getPlacement(ContextId.ARTICLE, PlacementId.FOLD).waterfall)
        assertEquals(listOf(PlacementConfig.Entry(dfp, Dfp.Native), PlacementConfig.Entry(mln, null)),
                config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM).waterfall)
        assertEquals(listOf("vast"), config.getPlacement(ContextId.MEDIA, PlacementId.VIDEO).waterfall.map { it.network.id })
        // A placement missing from the file yields the shared NONE instance, checked by identity.
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.MEDIA, PlacementId.BANNER))
    }

    /**
     * Each entry with a suffix such as dfp2 or fb2 lacks one required field, and the last four
     * networks are broken in other ways. All of these are dropped and each leaves one issue, in
     * input order. Valid entries get defaults where fields are missing. The non-numeric timeOut
     * "soon" raises no issue and mln still parses.
     */
    @Test fun eachNetworkHasItsRequiredFieldsAndDefaults() {
        val dfp = net("dfp", "DFP", """{"id":"/1/a","headerNetworkId":"a9b"}""")
        val networks = listOf(
                dfp, net("dfp2", "DFP", """{"appOpenTemplateId":"7"}"""),
                net("mln", "MLN", """{"requestUrl":"r","clickUrl":"c","impressionUrl":"i","timeOut":"soon"}"""),
                net("mln2", "MLN", """{"requestUrl":"r","impressionUrl":"i"}"""),
                net("fb", "FACEBOOK", """{"placement":"p"}"""), net("fb2", "FACEBOOK", """{"timeOut":"3"}"""),
                net("vast", "VAST", """{"url":"u","headerNetworkId":"a9"}"""), net("vast2", "VAST", """{"headerNetworkId":"a9"}"""),
                net("nat", "NATIVO", """{"sectionUrls":{"android":{"a":"ua","b":null}},"timeOut":"4"}"""),
                net("nat2", "NATIVO", """{"sectionUrls":{"android":{}}}"""),
                net("nat3", "NATIVO", """{"sectionUrls":{"android":{"b":null}}}"""),
                net("tab", "TABOOLA", """{"android":{"publisher":"p","mode":"m","placement":"pl","pageType":"pt","targetType":"t","timeOut":"2"}}"""),
                net("tab2", "TABOOLA", """{"android":{"publisher":"p","mode":"m","placement":"pl","targetType":"t"}}"""),
                net("x", "BANNERS", "{}"), """{"type":"DFP","config":{}}""", """{"id":"y","type":"MLN"}""",
                net("z", "FACEBOOK", "\"placement\""))
        // a9b lacks slots; a9c's lowercase "a9" counts as a missing type, so the type match is
        // case-sensitive; a9d has no config.
        val headers = listOf(net("a9", "A9", """{"appKey":"k","slots":{}}"""), net("a9b", "A9", """{"appKey":"k"}"""),
                net("a9c", "a9", """{"appKey":"k","slots":{}}"""), """{"id":"a9d","type":"A9"}""")
        val config = parse("""{"headerNetworks":$headers,"networks":$networks}""")

        assertEquals(mapOf("a9" to HeaderNetworkConfig.A9("a9", "k", mapOf())), config.headerNetworks)
        // dfp names header "a9b", which was dropped, so its parsed entry holds null in that place,
        // while vast keeps "a9".
        assertEquals(mapOf(
                "dfp" to AdNetworkConfig.DFP("dfp", "/1/a", 30, null, null, false, false, 10),
                "mln" to AdNetworkConfig.MLN("mln", "r", "c", "i", 30, 10),
                "fb" to AdNetworkConfig.Facebook("fb", "p", 10),
                "vast" to AdNetworkConfig.Vast("vast", "u", "a9"),
                "nat" to AdNetworkConfig.Nativo("nat", mapOf("a" to "ua"), 4),
                "tab" to AdNetworkConfig.Taboola("tab", "p", "m", "pl", "pt", "t", 2)), config.adNetworks)
        // nat2's empty section map is a missing required config, but nat3's map with only a null
        // URL is reported as missing section URLs. nat's null "b" is simply left out. The unknown
        // type BANNERS and the absent id both count as missing type or id, and a string config is
        // invalid JSON.
        assertEquals(listOf(HEADER_A9_MISSING_REQ_CONFIG, HEADER_MISSING_TYPE_OR_ID, HEADER_MISSING_CONFIG,
                NETWORK_DFP_MISSING_REQ_CONFIG, NETWORK_MLN_MISSING_REQ_CONFIG, NETWORK_FACEBOOK_MISSING_REQ_CONFIG,
                NETWORK_VAST_MISSING_REQ_CONFIG, NETWORK_NATIVO_MISSING_REQ_CONFIG, NETWORK_NATIVO_MISSING_SECTION_URLS,
                NETWORK_TABOOLA_MISSING_REQ_CONFIG, NETWORK_MISSING_TYPE_OR_ID, NETWORK_MISSING_TYPE_OR_ID,
                NETWORK_MISSING_CONFIG, INVALID_JSON), config.parseErrors.map { it.reason })
        assertEquals(List(3) { Phase.HeaderNetworks } + List(11) { Phase.Networks }, config.parseErrors.map { it.phase })
        // Index 4 is mln2, the second network issue after the three header issues; index 13 is z,
        // whose string config fails in Gson.
        assertTrue(config.parseErrors[4].throwable is ParseIssue.Error && config.parseErrors[13].throwable is JsonSyntaxException)
        // Fourteen issues still do not make the error config, which is kept for a fetch or
        // whole-file failure.
        assertFalse(AdConfiguration.isErrorConfig(config))
    }

    @Test fun placementsKeepKnownContextsPlacementsAndNetworks() {
        // Unknown context "sidebar" and unknown placement "top" are skipped. Fold drops "gone" but
        // keeps fb. Related has no known network left, so it is empty and removed. "media" is
        // empty, and "category" becomes empty once its empty bottom placement is removed.
        val config = parse("""{"networks":[${net("fb", "FACEBOOK", """{"placement":"p"}""")}],
            "placements":{
              "sidebar":{"banner":{"waterfall":[{"networkId":"fb"}]}},
              "article":{"top":{"waterfall":[{"networkId":"fb"}]},
                         "fold":{"waterfall":[{"networkId":"gone"},{"networkId":"fb"}]},
                         "related":{"waterfall":[{"networkId":"gone"}]}},
              "media":{},
              "category":{"bottom":{"waterfall":[]}}}}""")

        val fb = config.adNetworks.getValue("fb")
        // ARTICLE/FOLD is the only placement that survives parsing.
        assertEquals(mapOf(ContextId.ARTICLE to setOf(PlacementId.FOLD)),
                config.allPlacements.associate { it.key to it.value.keys })
        assertEquals(listOf(PlacementConfig.Entry(fb, null)), config.getPlacement(ContextId.ARTICLE, PlacementId.FOLD).waterfall)
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.ARTICLE, PlacementId.RELATED))
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.FRONT_PAGE, PlacementId.BANNER))
        val article = Phase.Placement(ContextId.ARTICLE)
        // Issues follow file order. A placement that loses every network reports the bad network
        // id first and then the empty config. A context left with nothing reports the empty
        // context after its placements.
        assertEquals(listOf(
                ParseIssue(PLACEMENT_INVALID_CONTEXT_ID, Phase.Init, "sidebar", null),
                ParseIssue(PLACEMENT_INVALID_PLACEMENT_ID, article, "top", null),
                ParseIssue(PLACEMENT_INVALID_NETWORK_ID, article.copy(placementId = PlacementId.FOLD), "gone", null),
                ParseIssue(PLACEMENT_INVALID_NETWORK_ID, article.copy(placementId = PlacementId.RELATED), "gone", null),
                ParseIssue(PLACEMENT_EMPTY_CONFIG, article.copy(placementId = PlacementId.RELATED), PlacementId.RELATED, null),
                ParseIssue(PLACEMENT_EMPTY_CONTEXT_CONFIG, Phase.Placement(ContextId.MEDIA), null, null),
                ParseIssue(PLACEMENT_EMPTY_CONFIG, Phase.Placement(ContextId.CATEGORY, PlacementId.BOTTOM), PlacementId.BOTTOM, null),
                ParseIssue(PLACEMENT_EMPTY_CONTEXT_CONFIG, Phase.Placement(ContextId.CATEGORY), null, null)),
                config.parseErrors)
    }

    /**
     * Only DFP reads a parameter. adType ignores case, and unknown sizes are dropped: 728x90 goes,
     * so the first entry keeps two sizes and the second becomes null. "video", a missing adSize, a
     * missing parameter and mln's parameter all give null, and none of them is a parse issue.
     */
    @Test fun dfpParameterGivesDisplaySizesOrNative() {
        val params = listOf("""{"adType":"Display","adSize":["320x50","728x90","300x250"]}""",
                """{"adType":"display","adSize":["728x90"]}""", """{"adType":"display"}""",
                """{"adType":"NATIVE"}""", """{"adType":"video"}""")
        val waterfall = params.joinToString(",") { """{"networkId":"dfp","parameter":$it}""" } +
                """,{"networkId":"dfp"},{"networkId":"mln","parameter":${params[0]}}"""
        val config = parse("""{"networks":[${net("dfp", "DFP", """{"id":"/1"}""")},
            ${net("mln", "MLN", """{"requestUrl":"r","clickUrl":"c","impressionUrl":"i"}""")}],
            "placements":{"frontPage":{"banner":{"waterfall":[$waterfall]}}}}""")

        assertEquals(listOf(Dfp.Display(listOf(Dfp.AdSize.BANNER, Dfp.AdSize.RECTANGLE)), null, null, Dfp.Native, null, null, null),
                config.getPlacement(ContextId.FRONT_PAGE, PlacementId.BANNER).waterfall.map { it.parameter })
        assertEquals(listOf<ParseIssue>(), config.parseErrors)
    }

    /**
     * A 404, truncated JSON and a stopped server each give the error config, with one ERROR_CONFIG
     * issue at Init and nothing parsed.
     */
    @Test fun unreachableMissingOrBrokenConfigGivesTheErrorConfig() {
        tmp.root.resolve("broken.json").writeText("""{"networks":[{"id":""")
        val srv = serve(tmp.root)
        val urls = listOf(srv.url("missing.json"), srv.url("broken.json"))
        // A second server is started only to get a URL, then stopped so that nothing listens
        // there.
        val down = LocalHttpServer(tmp.root).start().run { url("c.json").also { stop() } }

        for (url in urls + down) {
            val config = fetch(url)
            assertTrue(url, AdConfiguration.isErrorConfig(config))
            assertEquals(listOf(ERROR_CONFIG to Phase.Init), config.parseErrors.map { it.reason to it.phase })
            assertTrue(config.adNetworks.isEmpty() && config.headerNetworks.isEmpty() && config.totalPlacements == 0)
        }
        // Each failing URL on the running server was requested exactly once, so a failure is not
        // retried.
        assertEquals(listOf("/missing.json", "/broken.json"), srv.requests)
    }
}
