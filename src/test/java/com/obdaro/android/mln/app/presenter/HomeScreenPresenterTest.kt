/*
 * Drives HomeScreenPresenter through a FakeView that mirrors its list edits in items and logs most
 * calls in calls. The presenter uses the app's real push module behind a
 * PushNotificationInteractor. present builds and attaches a presenter for the given categories,
 * style, weather flag, optional stream ad and wide flag. Tests then act through the presenter or
 * the push module and check the resulting items and calls. The push module is one object shared by
 * every presenter in a test, so subscription changes and push messages in one step carry into the
 * next.
 */
package com.obdaro.android.mln.app.presenter

import android.os.Looper
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.homescreen.HomeTileStreamData
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.data.TextItemViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.SubcategoryType.NEWS
import com.obdaro.mlndata.content.SubcategoryType.RADAR
import com.obdaro.mlndata.content.SubcategoryType.WEATHER
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeScreenPresenterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One push module for the whole test; its messages and subscription changes reach every
     * presenter built from it.
     */
    private val push = MobileLocalNews.getPushModule()

    /**
     * setData and setActiveStyle are not logged, so calls holds only the incremental edits plus
     * the style, column and refresh calls.
     */
    private class FakeView : HomeScreenPresenter.View {
        val items = mutableListOf<StreamData>()
        val calls = mutableListOf<String>()
        var active: String? = null
        override fun setStyles(styleNames: List<String>) { calls += "styles $styleNames" }
        override fun insertData(position: Int, data: StreamData) { items.add(position, data); calls += "insert $position" }
        override fun changeData(position: Int, data: StreamData) { items[position] = data; calls += "change $position" }
        override fun setData(data: List<StreamData>) { items.clear(); items.addAll(data) }
        override fun removeData(position: Int) { items.removeAt(position); calls += "remove $position" }
        override fun setActiveStyle(styleName: String) { active = styleName }
        override fun setColumns(columns: Int) { calls += "columns $columns" }
        override fun refreshAlerts() { calls += "refresh" }
    }

    /**
     * Stream data whose width is the layout flag it was made with; its holder factory throws, so
     * it can only be counted, never bound.
     */
    private class Ad(override val isWide: Boolean) : StreamData {
        override fun getViewHolderFactory(): ViewHolderFactory<*> = throw UnsupportedOperationException()
        override fun bind(holder: RecyclerView.ViewHolder) {}
    }

    /**
     * The title is the upper-cased id, so c1 shows as the tile C1.
     */
    private fun category(id: String, type: Int, vararg subs: Pair<String, SubcategoryType>) =
            Category(id, id.uppercase(), type, subs.map { Subcategory(it.first, it.first, it.second) })

    /**
     * n categories of type 1, each with one NEWS subcategory.
     */
    private fun tabs(n: Int) = (1..n).map { category("c$it", 1, "s$it" to NEWS) }

    private fun present(categories: List<Category>, style: String? = null, weather: Boolean = true,
                        ad: AdResponse.Stream? = null, wide: Boolean = false): Pair<HomeScreenPresenter, FakeView> {
        val view = FakeView()
        // An absent Optional when no ad is given.
        val presenter = HomeScreenPresenter(categories, PushNotificationInteractor(push), Optional.fromNullable(ad),
                weather, style, wide, context)
        presenter.attach(view)
        return presenter to view
    }

    private fun FakeView.tiles() = items.filterIsInstance<HomeTileStreamData>().map { it.title }

    @Test
    fun alertsStayOnTopAndComeBackOnPush() {
        val (presenter, view) = present(tabs(2))
        assertTrue(view.items[0] is ContentAlertStreamData && view.items[1] is LiveTileStreamData)
        // Attach fills the list with setData, so only the styles, the column count and the alert
        // refresh are logged.
        assertEquals(listOf("styles [GRID, LIST]", "columns 2", "refresh"), view.calls)

        val alert = view.items[0] as AlertStreamData
        // Removing the alert through its remover leaves the live tile at the top.
        alert.remover.remove(alert)
        assertEquals(LiveTileStreamData::class, view.items[0]::class)
        push.onMessageReceived(PushMessage("1", "Flood", false))
        // The push reaches the view through the main looper, so the looper must be idled first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("remove 0", "insert 0", "refresh"), view.calls.takeLast(3))
        // The alert that comes back is the same object that was removed.
        assertTrue(view.items[0] === alert)

        presenter.setStyle("list", context)
        // Switching style keeps the alert first and the live tile second.
        assertTrue(view.items[0] === alert && view.items[1] is LiveTileStreamData)
        presenter.detach()
        push.onMessageReceived(PushMessage("2", "Later", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("refresh", view.calls.last())
        // Six calls: three from attach plus remove, insert and refresh. setStyle logged nothing
        // here, and the push after detach added nothing.
        assertEquals(6, view.calls.size)
    }

    @Test
    fun weatherTileUsesWeatherBeforeRadarAndToggles() {
        // A type-2 category whose RADAR subcategory comes before its WEATHER one.
        val radarFirst = category("wx", 2, "radar" to RADAR, "forecast" to WEATHER)
        val (presenter, view) = present(tabs(1) + radarFirst)
        val weather = view.items.filterIsInstance<HomeTileStreamData>().first()
        // The weather tile comes before the tab tiles and spans a full row.
        assertEquals(listOf("Weather", "C1"), view.tiles())
        assertTrue(weather.isWide)
        presenter.toggleWeatherVisibility(context)
        assertEquals(listOf("C1"), view.tiles())
        presenter.toggleWeatherVisibility(context)
        assertEquals(listOf("Weather", "C1"), view.tiles())

        // The tile links to the WEATHER subcategory even with RADAR listed first; with only RADAR,
        // it links to RADAR.
        assertEquals("mln://nav/wx/forecast", subtitleOf(present(listOf(radarFirst)).second))
        assertEquals("mln://nav/wx/radar", subtitleOf(present(listOf(category("wx", 2, "radar" to RADAR))).second))
        // No weather category, or weather switched off, means no weather tile.
        assertEquals(listOf("C1"), present(tabs(1)).second.tiles())
        assertEquals(listOf("C1"), present(tabs(1) + radarFirst, weather = false).second.tiles())
    }

    /**
     * Binds the first home tile into a text holder and returns its subtitle, or null when there is
     * no tile.
     */
    private fun subtitleOf(view: FakeView): String? =
            view.items.filterIsInstance<HomeTileStreamData>().firstOrNull()?.let { tile ->
                val holder = TextItemViewHolder.Factory.createViewHolder(FrameLayout(context))
                tile.bind(holder)
                holder.subtitle.text.toString()
            }

    @Test
    fun flexibleItemsFillWholeRows() {
        // Every count from 1 to 4 tabs, once without an ad and once with one whose width follows
        // the layout flag.
        for (n in 1..4) for (ad in listOf(null, object : AdResponse.Stream {
            override fun getStreamData(wideLayout: Boolean): StreamData = Ad(wideLayout)
        })) {
            val items = present(tabs(n), ad = ad).second.items
            // Narrow items always come in pairs, so no two-column row is left half full.
            assertEquals("$n tabs, ad $ad", 0, items.count { !it.isWide } % 2)
            // Tiles plus ad equal the tab count, plus one when an ad is given: filling rows
            // neither drops nor adds a tile.
            assertEquals(n + if (ad == null) 0 else 1, items.count { it is HomeTileStreamData || it is Ad })
        }
        assertTrue(present(tabs(3), style = "LIST").second.items.all { it.isWide })
        val wideList = present(tabs(3), style = "LIST", wide = true).second.items.filterIsInstance<HomeTileStreamData>()
        // With the wide flag, a three-tab list shows the first two tiles narrow and the last one
        // wide.
        assertEquals(listOf(false, false, true), wideList.map { it.isWide })
    }

    @Test
    fun styleParsingAndFallback() {
        assertEquals(SelectorStyleType.LIST, SelectorStyleType.parseStyle("list"))
        assertEquals(SelectorStyleType.GRID, SelectorStyleType.parseStyle(null))
        // parseStyle maps lower case to the enum and falls back to GRID for null or unknown names.
        assertEquals(SelectorStyleType.GRID, SelectorStyleType.parseStyle("mosaic"))

        val (presenter, view) = present(tabs(2))
        assertEquals("GRID", view.active)
        presenter.setStyle("List", context)
        assertEquals("LIST", view.active)
        // In the presenter an empty name falls back to GRID, but an unknown one throws
        // IllegalArgumentException, both from setStyle and from the constructor's style.
        presenter.setStyle("", context)
        assertEquals("GRID", view.active)
        assertTrue(runCatching { presenter.setStyle("mosaic", context) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { present(tabs(1), style = "mosaic") }.exceptionOrNull() is IllegalArgumentException)
        assertEquals("LIST", present(tabs(1), style = "list").second.active)
    }

    @Test
    fun subscriptionChangesSwapOrDropTheScroller() {
        val (presenter, view) = present(tabs(2))
        // Item 2 is the topic scroller, listing the subscribed topics.
        assertEquals(listOf("Breaking News", "Sports", "Weather Alerts"), (view.items[2] as ScrollableData).topics)

        push.setSubscribed("Sports", false)
        presenter.refreshSubscriptions(context)
        // Losing one topic changes the scroller in place.
        assertEquals("change 2", view.calls.last())
        assertEquals(listOf("Breaking News", "Weather Alerts"), (view.items[2] as ScrollableData).topics)

        push.setSubscribed("Breaking News", false)
        push.setSubscribed("Weather Alerts", false)
        presenter.refreshSubscriptions(context)
        // With no topics left, the scroller is removed.
        assertEquals("remove 2", view.calls.last())
        assertTrue(view.items.none { it is ScrollableData })

        // This presenter starts with every topic unsubscribed, since the push module is shared.
        // Subscribing Sports afterwards and refreshing neither adds a scroller nor changes any
        // item.
        val (other, otherView) = present(tabs(2))
        push.setSubscribed("Sports", true)
        other.refreshSubscriptions(context)
        assertTrue(otherView.items.none { it is ScrollableData })
        assertNull(otherView.calls.firstOrNull { it.startsWith("change") })
    }
}
