/*
 * The launcher screen. onCreate sets up a grid of stream items, wires the weather toggle and
 * subscription changes to the presenter, and reads the categories from a raw JSON resource. It
 * then asks the ad module for a front-page stream ad. The presenter exists only after that request
 * ends with an ad or with none; until then the presenter is null and clicks and changes are
 * dropped. As the presenter's View, the activity forwards list changes to the StreamAdapter,
 * builds the style buttons and sets the column count.
 */
package com.obdaro.android.mln.app.ui.homescreen

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.google.gson.JsonParser
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter
import com.obdaro.android.mln.app.ui.stream.data.AlertStreamData
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

/**
 * The launcher: the home stream of the shipped categories in a grid, with a style chooser and the
 * weather toggle.
 */
class HomeScreenActivity : InteractionWatchingActivity(), HomeScreenPresenter.View {
    /**
     * Created with the activity so the span lookup can read its items.
     */
    private val adapter = StreamAdapter()
    private val subscriptions = CompositeSubscription()
    /**
     * Set in onCreate; setColumns needs it, which holds because the presenter is only built
     * afterwards.
     */
    private lateinit var grid: GridLayoutManager
    private lateinit var styleButtons: LinearLayout
    /**
     * Null until the front-page ad request resolves, so every presenter?. call before then does
     * nothing.
     */
    private var presenter: HomeScreenPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_activity)
        // Starts with one column; the presenter changes it through setColumns.
        grid = GridLayoutManager(this, 1)
        grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: with spanCount 3, a wide item takes all 3 spans, a full row, while three
            // narrow items share a row.
            override fun getSpanSize(position: Int) = if (adapter.items[position].isWide) grid.spanCount else 1
        }
        findViewById<RecyclerView>(R.id.home_stream).also {
            it.layoutManager = grid
            it.adapter = adapter
        }
        styleButtons = findViewById(R.id.home_styles)
        // Clicks before the presenter exists are ignored.
        findViewById<View>(R.id.home_toggle_weather).setOnClickListener { presenter?.toggleWeatherVisibility(this) }
        // Added to subscriptions so onDestroy cancels it along with the ad request.
        subscriptions.add(MobileLocalNews.getPushModule().subscriptionChanges
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { presenter?.refreshSubscriptions(this) })

        // The presenter is built once, with the answer of the front-page waterfall (an ad, or none)
        // run on the manager of the loaded ad config, whenever that load lands.
        val categories = readCategories()
        // No subcategory is passed, only the detected location.
        val targeting = AdTargeting.fromSubcategory(null, MobileLocalNews.getDetectedLocation())
        // take(1) keeps the first ad. defaultIfEmpty makes no fill into absent, so the presenter
        // still starts without an ad. If the load or request errors, only a warning is logged and
        // startPresenter is not called.
        subscriptions.add(MobileLocalNews.getAdModule().load().toObservable()
                .flatMap { it.createStreamMediator(ContextId.FRONT_PAGE, targeting).request(this) }
                .take(1)
                .map { Optional.of(it) }
                .defaultIfEmpty(Optional.absent())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ startPresenter(categories, it) }, { Timber.w(it, "No front-page ad") }))
    }

    /**
     * Records a front-page view event on every resume, not just on first creation.
     */
    override fun onResume() {
        super.onResume()
        val session = MobileLocalNews.getSession()
        session.record(session.eventFactory.createFrontPageViewEvent())
    }

    override fun onDestroy() {
        // Unsubscribing before detaching keeps a late ad or subscription callback from reaching a
        // presenter that has already been torn down.
        subscriptions.unsubscribe()
        presenter?.detach()
        super.onDestroy()
    }

    /**
     * Example: smallestScreenWidthDp 600 or more, as on a 600dp tablet, passes true; a 360dp phone
     * passes false.
     */
    private fun startPresenter(categories: List<Category>, frontPageAd: Optional<AdResponse.Stream>) {
        val prefs = MobileLocalNews.getSharedPreferences(this)
        // attach is called only after the presenter is fully built.
        presenter = HomeScreenPresenter(categories, PushNotificationInteractor(MobileLocalNews.getPushModule()),
                frontPageAd, Persistence.getDebugWeatherBannerOverride(prefs),
                getString(R.string.home_default_style),
                resources.configuration.smallestScreenWidthDp >= WIDE_SCREEN_DP, this)
                .also { it.attach(this) }
    }

    /**
     * Expects an array of objects with a string id and name, an int type and a subcategories array
     * of string id, name and type. A missing key throws when read. An unknown type name makes
     * SubcategoryType.valueOf throw an IllegalArgumentException. The file is read on the main
     * thread.
     */
    private fun readCategories(): List<Category> =
            resources.openRawResource(R.raw.home_categories).reader().use { reader ->
                JsonParser.parseReader(reader).asJsonArray.map { it.asJsonObject }.map { category ->
                    Category(category["id"].asString, category["name"].asString, category["type"].asInt,
                            category["subcategories"].asJsonArray.map { it.asJsonObject }.map {
                                // The type string must match a SubcategoryType constant name
                                // exactly.
                                Subcategory(it["id"].asString, it["name"].asString,
                                        SubcategoryType.valueOf(it["type"].asString))
                            })
                }
            }

    /**
     * Builds one button per style name, in list order.
     */
    override fun setStyles(styleNames: List<String>) {
        // Removing the old buttons first means repeated calls replace them instead of adding to
        // them.
        styleButtons.removeAllViews()
        for (name in styleNames) {
            styleButtons.addView(Button(this).apply {
                text = name
                // The tag carries the name so setActiveStyle can match a button without reading
                // its text.
                tag = name
                // The activity is passed so the presenter acts on this View.
                setOnClickListener { presenter?.setStyle(name, this@HomeScreenActivity) }
            })
        }
    }

    /** The active style's button is the disabled one. */
    override fun setActiveStyle(styleName: String) {
        // Every other button is enabled again, so switching from style A to style B re-enables A
        // and disables B.
        for (i in 0 until styleButtons.childCount) {
            styleButtons.getChildAt(i).let { it.isEnabled = it.tag != styleName }
        }
    }

    override fun setColumns(columns: Int) {
        // The span lookup reads spanCount on each call, so wide items follow the new column count.
        grid.spanCount = columns
    }

    /**
     * Replaces the whole list; positions in the calls below refer to this list.
     */
    override fun setData(data: List<StreamData>) = adapter.setData(data)

    /**
     * Inserts at position; later items shift down by one.
     */
    override fun insertData(position: Int, data: StreamData) = adapter.insert(position, data)

    override fun changeData(position: Int, data: StreamData) = adapter.change(position, data)

    /**
     * Removes at position; later items shift up by one.
     */
    override fun removeData(position: Int) = adapter.remove(position)

    /**
     * Notifies only the positions of AlertStreamData items, so other items are not rebound.
     */
    override fun refreshAlerts() {
        adapter.items.forEachIndexed { position, data ->
            if (data is AlertStreamData) adapter.notifyItemChanged(position)
        }
    }

    companion object {
        /**
         * The smallest screen width in dp at which the presenter is told the screen is wide.
         */
        private const val WIDE_SCREEN_DP = 600
    }
}
