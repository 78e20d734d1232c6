/*
 * Reports app activity to the Chartbeat tracker. The tracker is set up once, at construction.
 * While an activity that watches interactions is resumed, a shared listener is attached to it so
 * that user interactions reach the tracker. Article and navigation events become page views, and
 * the views need the stored application context.
 */
package com.obdaro.android.mln.session.chartbeat

import android.app.Activity
import android.content.Context

import com.chartbeat.androidsdk.Tracker
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class ChartbeatAnalyticRecorder(context: Context, accountId: String, private val domain: String) : BaseEventRecorder() {
    /**
     * This is read through the WeakRef delegate, so it can come back null; onEvent skips tracking
     * when it does.
     */
    private var contextRef: Context? by WeakRef(null)

    init {
        contextRef = context.applicationContext
        Tracker.setupTracker(accountId, domain, context.applicationContext)
    }

    private val listener = ChartbeatInteractionListener()

    /**
     * Adding the listener here and removing it in onActivityPaused ties it to the foreground
     * activity only.
     */
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        if (activity is InteractionWatchingActivity) {
            activity.addInteractionListener(listener)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        if (activity is InteractionWatchingActivity) {
            activity.removeInteractionListener(listener)
        }
    }

    override fun onEvent(event: Event) {
        when (event) {
            is ChartbeatArticleEvent -> {
                val context = contextRef
                val path = event.getLink()
                val title = event.getTitle()
                // No view is tracked unless the context, link and title are all present.
                if (context == null || path == null || title == null) {
                    return
                }

                Tracker.trackView(context, path, title)
                val author = event.getAuthor()
                val section = event.getSection()
                // Sections and authors are set after trackView, and each is skipped when null.
                section?.let { Tracker.setSections(section) }
                author?.let { Tracker.setAuthors(author) }
            }
            is ChartbeatNavigationEvent -> {
                val category = event.getCategoryName()
                var subcategory = event.getSubcategoryName()

                // Path segments are lower case with spaces turned into dashes
                val categorySegment = category?.toLowerCase()?.replace(" ", "-")
                val subcategorySegment = subcategory?.toLowerCase()?.replace(" ", "-")

                val path: String
                // With domain "d", category "Top Stories" and subcategory "Local News", the path
                // is "d/top-stories/local-news/". If either name is missing, the path is "d/" and
                // the title is "Homepage".
                if (category != null && subcategory != null) {
                    path = "$domain/$categorySegment/$subcategorySegment/"
                } else {
                    path = "$domain/"
                    subcategory = "Homepage"
                }
                contextRef?.let { Tracker.trackView(it, path, subcategory) }
            }
        }
    }

    class ChartbeatInteractionListener : InteractionWatchingActivity.InteractionListener {
        override fun onUserInteraction() {
            Tracker.userInteracted()
        }

    }

}
