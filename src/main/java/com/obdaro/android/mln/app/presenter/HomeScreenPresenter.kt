/*
 * Keeps the home screen's list of stream items and sends it, and changes to it, to an attached
 * view. The constructor filters tab categories, finds a weather target and builds the list from
 * the chosen style, with the content alert and live tile alert placed first. Methods that change
 * the list update contentList first and then tell the view by index, so view positions match
 * contentList positions. The view is held through WeakRef; attach wires it and starts push
 * monitoring, detach drops it and stops monitoring, and each new push re-inserts any missing
 * alert.
 */
package com.obdaro.android.mln.app.presenter

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyle
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils
import java.util.Locale
import timber.log.Timber

class HomeScreenPresenter(
        categories: List<Category>,
        private val pushNotificationInteractor: PushNotificationInteractor,
        private val frontPageBoxNativeAd: Optional<AdResponse.Stream>,
        private var showWeather: Boolean,
        styleName: String?,
        private val useWideScreenLayout: Boolean,
        context: Context
) : PushNotificationInteractor.Receiver {
    /**
     * Read through ?. everywhere, because it is null before attach and after detach.
     */
    private var viewRef: View? by WeakRef<View>(null)

    private var categoryList: ImmutableList<Category> = ImmutableList.of()
    private val remover: StreamData.Remover

    private val contentList: MutableList<StreamData>
    private val currentWeatherUri: MlnUri?
    private val initialType: SelectorStyleType
    private var style: SelectorStyle? = null
    private var styleType: SelectorStyleType? = null
    private val contentAlert: ContentAlertStreamData
    private val liveTileAlert: LiveTileStreamData

    init {
        // Handed to alerts and style-built items so they can remove themselves; it routes to
        // removeData, which keeps contentList and the view in step.
        remover = object : StreamData.Remover {
            override fun remove(data: StreamData) {
                removeData(data)
            }
        }
        contentList = ArrayList()
        currentWeatherUri = getCurrentWeatherUri(categories)
        // The style used whenever setStyle later gets a null or empty name.
        initialType = SelectorStyleType.parseStyle(styleName)
        categoryList = parseCategories(categories)
        contentAlert = ContentAlertStreamData(remover, CONTENT_ALERT_ID, MlnJumpUri(SubcategoryType.PUSH))
        liveTileAlert = LiveTileStreamData(remover, LIVE_TILE_ALERT_ID)
        // After the categories and alerts, which the list it builds holds.
        setStyle(styleName, context)

        // initialize the stream data
        buildStreamList(context)
    }

    fun toggleWeatherVisibility(context: Context) {
        // The new setting is stored as a debug override, then the list is rebuilt and sent whole
        // to the view.
        showWeather = !showWeather
        Persistence.setDebugWeatherBannerOverride(
                MobileLocalNews.getSharedPreferences(context), showWeather)
        buildStreamList(context)
        updateViewList()
    }


    fun setStyle(styleName: String?, context: Context) {
        // A non-empty name is upper-cased with Locale.US and must match a SelectorStyleType
        // constant, or valueOf throws.
        val styleType = if (Strings.isNullOrEmpty(styleName)) initialType else
            SelectorStyleType.valueOf(styleName!!.toUpperCase(Locale.US))
        // Selecting the current style does nothing. During init styleType is still null, so the
        // first call always sets the style and builds the list.
        if (styleType != this.styleType) {
            setStyle(styleType, useWideScreenLayout)
            buildStreamList(context)
            updateViewList()
        }
    }

    /**
     * Subscriptions can be created/destroyed after launch; swap out our item if it exists,
     * or remove it if it would otherwise be invalid.
     */
    fun refreshSubscriptions(context: Context) {

        // find our item, if it exists
        val old = contentList.firstOrNull{it is ScrollableData} as? ScrollableData
        val subscriptionData = getSubscriptionData(context)

        // With no scroller item in the list nothing changes, even if subscriptions now exist; only
        // an existing item is replaced or removed.
        val index = old?.let { contentList.indexOf(it) } ?: -1
        // so we really have 2 options: set the item, or get rid of it
        if (index > -1) {
            // Removing and re-inserting at the same index keeps later items in place, so the view
            // gets a single change or remove at that position.
            contentList.removeAt(index)
            if (subscriptionData != null) {
                contentList.add(index, subscriptionData)
            }
            if (subscriptionData != null) {
                viewRef?.changeData(index, subscriptionData)
            } else {
                viewRef?.removeData(index)
            }
        }
    }

    fun refreshAlerts() {
        // Runs only with a view attached: missing alerts go back to positions 0 and 1 and are
        // inserted into the view, which is then told to refresh them.
        viewRef?.apply {
            insertAlerts(this)
            refreshAlerts()
        }
    }

    fun removeData(data: StreamData) {

        // Used only for the log line below.
        val removerReportedInData = (data as? AlertStreamData)?.remover
        Timber.i("removers: current(${remover}) data:${data.javaClass.simpleName} remover:($removerReportedInData)")
        // indexOf uses equals, so the first matching item is removed; an item not in the list is
        // only logged and the view is left alone.
        val index = contentList.indexOf(data)
        if (index >= 0) {
            contentList.removeAt(index)
            viewRef?.removeData(index)
        } else {
            Timber.w("attempted to remove: data:${data.javaClass} but it's not in the list.")
        }
    }

    fun detach() {
        viewRef = null
        pushNotificationInteractor.endMonitoring()
    }

    fun attach(view: View) {
        viewRef = view
        // Names come from the enum constants, the same form setActiveStyle later sends.
        view.setStyles(SelectorStyleType.values().asIterable().map { it.name }.toList())
        view.setColumns(MAX_COLUMNS)
        // Null updates only contentList, since updateViewList right after sends the whole list
        // anyway.
        insertAlerts(null)
        updateViewList()
        view.refreshAlerts()
        pushNotificationInteractor.monitorAlerts(this)
    }

    override fun onNewPush(message: PushMessage) {
        refreshAlerts()
    }

    private fun getCurrentWeatherUri(categories: List<Category>): MlnUri? {
        val subCats = FluentIterable.from(categories)
                .transformAndConcat(Categories.TO_SUBCATS)

        // Subcategories of all categories are searched in order; a WEATHER one wins, a RADAR one
        // is the fallback, and with neither the result is null.
        val weatherCat = subCats.firstMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.WEATHER)))
                .or(subCats.firstMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.RADAR)))).orNull()

        return weatherCat?.let {
            // The URI points at the subcategory inside its parent category.
            MlnNavUri(it.parent.id, it.id)
        }
    }

    private fun insertAlerts(view: View?) {
        // Each alert is added only if absent; the content alert goes to 0 first so the live tile
        // alert then lands at 1.
        if (contentList.indexOf(contentAlert) < 0) {
            contentList.add(0, contentAlert)
            view?.insertData(0, contentAlert)
        }

        if (contentList.indexOf(liveTileAlert) < 0) {
            contentList.add(1, liveTileAlert)
            view?.insertData(1, liveTileAlert)
        }
    }

    /**
     * Keeps only categories whose type matches TAB.
     */
    private fun parseCategories(categories: List<Category>): ImmutableList<Category> =
            FluentIterable.from(categories)
                    .filter(RxDataUtils.filterAsPredicate(Categories.getTypeFilter(TAB))).toList()

    private fun setStyle(styleType: SelectorStyleType, useWideScreenLayout: Boolean) {
        this.styleType = styleType
        style = SelectorStyleType.createStyleForType(styleType, useWideScreenLayout)
    }

    private fun buildStreamList(context: Context) {
        val finalList = ArrayList<StreamData>()

        val animatable = getSubscriptionData(context)
        // style is set before any build, because init runs setStyle before this first call.
        finalList.addAll(style!!.getStreamList(
                categoryList, animatable, frontPageBoxNativeAd,
                showWeather, currentWeatherUri, remover)
        )
        // alerts are always at the top, synchronously to the refresh
        finalList.add(0, contentAlert)
        finalList.add(1, liveTileAlert)
        // Runs after the alerts are added, so they count toward the narrow total; the returned
        // positions are not used here.
        fixupFlexibleItems(finalList)
        // Rebuilding does not notify the view; callers send it with updateViewList where needed.
        contentList.clear()
        contentList.addAll(finalList)
    }

    /**
     * Starting from the end of the list, toggles flexible items between wide and not wide
     * until the count of items that aren't wide fills whole rows of [MAX_COLUMNS].
     * Returns the positions of the toggled items.
     */
    private fun fixupFlexibleItems(rawList: List<StreamData>): List<Int> {
        val builder = ImmutableList.builder<Int>()

        val wideCount = FluentIterable.from(rawList).filter(RxDataUtils.filterAsPredicate(StreamDataUtils.WIDE_FILTER)).size()
        var narrowCount = rawList.size - wideCount
        // Position in rawList of the item the reverse iterator returns, counting down from the
        // last index.
        var i = rawList.size - 1
        val reverseItr = Lists.reverse(rawList).iterator()
        // With 2 columns: five items, two wide, give narrowCount 3; the last flexible item is
        // flipped, wide to narrow (4) or narrow to wide (2), and the loop stops. Without enough
        // flexible items the count can stay uneven.
        while (narrowCount % MAX_COLUMNS != 0 && reverseItr.hasNext()) {
            val data = reverseItr.next()
            if (data is StreamData.Flexible &&
                    data.isFlexible) {
                // Each flip moves the narrow count by exactly one, up if the item was wide, down
                // if it was narrow.
                val wasWide = data.isWide

                //adjust to the other size than the current
                data.isWide = !wasWide
                // make a note of the changed position
                builder.add(i)
                narrowCount += when {
                    wasWide -> 1
                    else -> -1
                }
            }
            i--
        }
        return builder.build()
    }

    private fun updateViewList() {
        viewRef?.apply {
            setData(ImmutableList.copyOf(contentList))
            // styleType is set during init, so it is non-null once a view is attached.
            setActiveStyle(styleType!!.name)
        }
    }

    private fun getSubscriptionData(context: Context): ScrollableData? {
        // The topic list is fetched on every call; a scroller item exists only with at least one
        // topic and the stored scroller setting on, otherwise null.
        val subscriptionList = MobileLocalNews.getPushModule().getTopicList(true)
        var data: ScrollableData? = null

        // being careful about the scroller
        if (subscriptionList != null && subscriptionList.size >= 1) {
            val doWeShowScroller = Persistence.getShouldShowHomeScreenScroller(
                    MobileLocalNews.getSharedPreferences(context)
            )

            if (doWeShowScroller) {
                data = ScrollableData(subscriptionList)
            }
        }
        return data
    }

    interface View {
        fun setStyles(styleNames: List<String>)
        fun insertData(position: Int, data: StreamData)
        fun changeData(position: Int, data: StreamData)
        fun setData(data: List<StreamData>)
        fun removeData(position: Int)
        fun setActiveStyle(styleName: String)
        fun setColumns(columns: Int)
        fun refreshAlerts()
    }

    companion object {
        private const val TAB = 1
        /**
         * Serves both as the column count given to the view and as the row width
         * fixupFlexibleItems fills.
         */
        private var MAX_COLUMNS = 2

        val TAG: String = HomeScreenPresenter::class.java.simpleName
        /**
         * Both alert IDs are built from the class's simple name, so they stay distinct from each
         * other.
         */
        private val LIVE_TILE_ALERT_ID = "$TAG.LIVE_TILE_ALERT_ID"
        private val CONTENT_ALERT_ID = "$TAG.CONTENT_ALERT_ID"
    }
}
