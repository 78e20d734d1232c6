/*
 * Checks MLNSession and its event factory against the Tracker and Analytics objects from the
 * stubs, which record every call in process-wide fields. Because those counts and values carry
 * over between tests, each check reads them just before a step and compares after it. One test
 * drives a session through start, content views and an activity's resume, touch and pause. Another
 * checks the names, labels and contexts the factory's events produce. The rest check Tracker's
 * path rules and that Analytics stays untouched without an id or secret.
 */
package com.obdaro.android.mln.session

import android.app.Application
import android.view.MotionEvent
import com.chartbeat.androidsdk.Tracker
import com.comscore.Analytics
import com.google.common.base.Optional
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.session.chartbeat.ChartbeatAnalyticRecorder
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.session.events.generic.ArticleSetOpenEvent
import com.obdaro.android.mln.session.events.view.ArticleViewEvent
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.threeten.bp.Clock
import org.threeten.bp.Instant

/** Stand-in state is process-wide, so each check compares against the values before the step. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MLNSessionTest {

    /**
     * A concrete subclass lets Robolectric build the activity, so its lifecycle and touches reach
     * the registered session.
     */
    class WatchedActivity : InteractionWatchingActivity()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val sub = Subcategory("s1", "High School", SubcategoryType.NEWS)
    private val cat = Category("c1", "Local News", 0, listOf(sub))
    private val domain = "news.example.com"

    /**
     * Any recorders passed are handed to the session in argument order; with none, the session
     * only serves its event factory.
     */
    private fun session(vararg recorders: EventRecorder) =
            MLNSession(app, "MLN", "2.1", Clock.systemUTC(), recorders.toList())

    @Test
    fun sessionReportsViewsNavigationInteractionAndForegroundToStandIns() {
        val session = session(ChartbeatAnalyticRecorder(app, "10001", domain), ComscoreEventRecorder("2000001", "pub-secret"))
        // Registering the session as lifecycle callbacks is what lets activity resume and pause
        // reach Analytics and the touch count.
        app.registerActivityLifecycleCallbacks(session)
        val starts = Analytics.startCount
        session.startSession()

        assertEquals("10001" to domain, Tracker.accountId to Tracker.domain)
        assertEquals(starts + 1, Analytics.startCount)
        // The client list grows across tests, so the newest client is the one this session added.
        val client = Analytics.getConfiguration().clients.last()
        assertEquals(listOf("2000001", "pub-secret", "MLN", "2.1"),
                listOf(client.publisherId, client.publisherSecret, client.applicationName, client.applicationVersion))

        val factory = session.eventFactory
        // An article view sets Tracker's path from the article link and its title, with the
        // subcategory name as sections and the author as authors.
        session.record(factory.createArticleViewEvent(cat, sub, Article("Storm hits", "$domain/storm", "Ann Lee", emptyList())))
        assertEquals(listOf("$domain/storm", "Storm hits", "High School", "Ann Lee"),
                listOf(Tracker.lastViewPath, Tracker.lastViewTitle, Tracker.sections, Tracker.authors))
        session.record(factory.createSubcategoryViewEvent(cat, sub))
        // A subcategory view builds a nested path from lowercased, hyphenated names: "Local News"
        // and "High School" give local-news/high-school/.
        assertEquals("$domain/local-news/high-school/" to "High School", Tracker.lastViewPath to Tracker.lastViewTitle)

        val enters = Analytics.enterForegroundCount
        val exits = Analytics.exitForegroundCount
        val interactions = Tracker.interactionCount
        // setup runs create, start and resume, which must raise the enter-foreground count by
        // exactly one.
        val controller = Robolectric.buildActivity(WatchedActivity::class.java).setup()
        assertEquals(enters + 1, Analytics.enterForegroundCount)
        touch(controller.get())
        assertEquals(interactions + 1, Tracker.interactionCount)

        // After pause, a touch is no longer counted and the exit-foreground count rises by one.
        controller.pause()
        touch(controller.get())
        assertEquals(interactions + 1, Tracker.interactionCount)
        assertEquals(exits + 1, Analytics.exitForegroundCount)
        // Unregistering keeps activities built in later tests from reaching this session.
        app.unregisterActivityLifecycleCallbacks(session)
    }

    @Test
    fun eventsGiveLabelsScreenNamesAndContexts() {
        val f = session().eventFactory
        val news = SubcategoryType.getDisplayableName(SubcategoryType.NEWS)

        val article = f.createArticleViewEvent(cat, sub, Article("Storm hits", "l", null, emptyList()))
        // Screen names join category, subcategory and screen with " - ", while the navigation
        // context joins them with "/".
        assertEquals("Local News - High School - Article Screen", (article as GoogleAnalyticsScreen).screenName)
        assertEquals(Optional.of("Article Screen"), article.screenNameForAdmin)
        assertEquals("Local News/High School/Storm hits", (article as QuantcastEvent).navigationContextString)
        assertEquals("Content/Article Viewed/Storm hits", ga(article))
        // The label is the article link, and "Unknown" when the link is null.
        assertEquals(listOf("l", "Unknown"), listOf("l", null).map {
            (f.createArticleViewEvent(cat, sub, Article(null, it, null, emptyList())) as ArticleViewEvent).eventLabel
        })

        val subView = f.createSubcategoryViewEvent(cat, sub)
        assertEquals("Local News - High School", (subView as GoogleAnalyticsScreen).screenName)
        // The admin screen name for a subcategory uses the displayable name of its type.
        assertEquals(Optional.of("$news Subcategory Screen"), subView.screenNameForAdmin)
        assertEquals("Navigation/Subcategory Selected/Local News - High School", ga(subView))
        assertEquals("Front Page Screen", (f.createFrontPageViewEvent() as GoogleAnalyticsScreen).screenName)
        val image = f.createImageScreenEvent(cat, sub, null) as GoogleAnalyticsScreen
        assertEquals(Optional.of("Image Viewer Screen ($news)"), image.screenNameForAdmin)

        val unnamed = ArticleSetOpenEvent(Instant.EPOCH, null, "Local")
        // A null category reads "Unknown" in the label, while the navigation context keeps only
        // the name that was given.
        assertEquals("Unknown/Local" to "Local", unnamed.eventLabel to unnamed.navigationContextString)
        assertEquals("Content/Article Set Open/Local News/High School", ga(f.createArticleSetOpenEvent(cat, sub)))
        assertEquals("Navigation/Category Selected/Local News", ga(f.createCategoryOpenEvent(cat)))
        // Each media type, in declared order, maps to its own event action.
        assertEquals(listOf("Image Viewed", "Video Played", "Audio Played"), MediaItem.MediaType.values().map {
            (f.createMediaViewEvent("c", "s", "clip", it) as GoogleAnalyticsEvent).eventAction
        })
        val scroll = f.createStreamScrollEvent(sub, 4) as GoogleAnalyticsEvent
        // The scroll count is carried as the event value, widened to a Long.
        assertEquals("Navigation/Scrolled Stream/$news/High School" to Optional.of(4L), ga(scroll) to scroll.eventValue)
        assertEquals("Application/Push Opt/On > Unknown", ga(f.createPushOptEvent(1, 7)))
        // The label for a web page view is the full URL as passed in.
        assertEquals("Content/Web Page Viewed/http://127.0.0.1/a", ga(f.createWebPageViewedEvent("http://127.0.0.1/a")))
        assertEquals("Internal/Refresh/Home", ga(f.createInternalEvent("Refresh", "Home")))
        assertEquals("Navigation/Swipe/Article", ga(f.createArticleSwipeEvent()))
        assertEquals("Navigation/Widget Click/Weather", ga(f.createWeatherWidgetClickedEvent()))
    }

    @Test
    fun chartbeatTracksNestedPathsFallsBackToHomepageAndSkipsIncompleteArticles() {
        val session = session(ChartbeatAnalyticRecorder(app, "10001", domain))
        val f = session.eventFactory

        // Multi-word names on both levels are lowercased and hyphenated into the nested path.
        session.record(f.createSubcategoryViewEvent(Category("c", "Sports Talk", 0, emptyList()), Subcategory("s", "Big Game Recap", SubcategoryType.VIDEO)))
        assertEquals("$domain/sports-talk/big-game-recap/" to "Big Game Recap", Tracker.lastViewPath to Tracker.lastViewTitle)
        session.record(f.createFrontPageViewEvent())
        assertEquals("$domain/" to "Homepage", Tracker.lastViewPath to Tracker.lastViewTitle)
        // Neither the one-word subcategory nor the unnamed category moves Tracker to a nested
        // path: it still reads the homepage afterwards.
        session.record(f.createSubcategoryViewEvent(cat, Subcategory("s", "Local", SubcategoryType.NEWS)))
        session.record(f.createSubcategoryViewEvent(Category("c", null, 0, emptyList()), sub))
        assertEquals("$domain/" to "Homepage", Tracker.lastViewPath to Tracker.lastViewTitle)

        // An article whose subcategory has no name is still tracked, but trackView clears sections
        // and authors and nothing sets them again.
        session.record(f.createArticleViewEvent(cat, Subcategory("s", null, SubcategoryType.NEWS), Article("T", "$domain/t", null, emptyList())))
        assertEquals("$domain/t", Tracker.lastViewPath)
        assertNull(Tracker.sections)
        assertNull(Tracker.authors)

        val views = Tracker.viewCount
        // Neither incomplete article reaches trackView, so the view count and the last path stay
        // where they were.
        session.record(f.createArticleViewEvent(cat, sub, Article(null, null, "A", emptyList())))
        session.record(ArticleViewEvent(Instant.EPOCH, "c", "s", "A", null, "$domain/x"))
        assertEquals(views, Tracker.viewCount)
        assertEquals("$domain/t", Tracker.lastViewPath)
    }

    @Test
    fun comscoreWithoutIdOrSecretStaysUnstartedAndSilent() {
        // An empty id or an empty secret each leaves the recorder unconfigured.
        val noId = ComscoreEventRecorder("", "pub-secret")
        val noSecret = ComscoreEventRecorder("2000001", "")
        val session = session(noId, noSecret)
        app.registerActivityLifecycleCallbacks(session)
        val before = listOf(Analytics.startCount, Analytics.getConfiguration().clients.size,
                Analytics.enterForegroundCount, Analytics.exitForegroundCount)

        // Even with a start and a full activity resume and pause, the start, client and foreground
        // counts must not move.
        session.startSession()
        Robolectric.buildActivity(WatchedActivity::class.java).setup().pause()

        assertFalse(noId.isConfigured || noSecret.isConfigured)
        assertEquals(before, listOf(Analytics.startCount, Analytics.getConfiguration().clients.size,
                Analytics.enterForegroundCount, Analytics.exitForegroundCount))
        app.unregisterActivityLifecycleCallbacks(session)
    }

    /**
     * A single ACTION_DOWN at (1, 1), sent through dispatchTouchEvent so that the activity sees it
     * as an interaction.
     */
    private fun touch(a: WatchedActivity) = a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))

    /**
     * Formats an event as category/action/label; it throws ClassCastException for anything that is
     * not a GoogleAnalyticsEvent.
     */
    private fun ga(event: Any) = (event as GoogleAnalyticsEvent).run { "$eventCategory/$eventAction/$eventLabel" }
}
