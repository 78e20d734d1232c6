/*
 * Builds the Event objects recorded during a session and stamps each one with the current instant
 * of the session's clock. The constructor reads the clock and session id once. It fails fast with
 * a NullPointerException if the session or either value is null, so every create method can read
 * mClock directly. Most methods check their domain arguments with checkNotNull. They then pass
 * plain names, subcategory types and other fields taken from Category, Subcategory and Article
 * into the matching event class, so the events hold only strings and simple values.
 */
package com.obdaro.android.mln.session.events;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.generic.AppOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSetOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSwipeEvent;
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent;
import com.obdaro.android.mln.session.events.generic.MediaViewEvent;
import com.obdaro.android.mln.session.events.generic.PushOptEvent;
import com.obdaro.android.mln.session.events.generic.PushSubscriptionEvent;
import com.obdaro.android.mln.session.events.generic.ShareEvent;
import com.obdaro.android.mln.session.events.generic.WeatherWidgetClickEvent;
import com.obdaro.android.mln.session.events.generic.WebPageViewedEvent;
import com.obdaro.android.mln.session.events.internal.InternalActivityEvent;
import com.obdaro.android.mln.session.events.view.AppOpenAdViewEvent;
import com.obdaro.android.mln.session.events.view.ArticleScrollEvent;
import com.obdaro.android.mln.session.events.view.ArticleViewEvent;
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent;
import com.obdaro.android.mln.session.events.view.ImageScreenEvent;
import com.obdaro.android.mln.session.events.view.LoadingScreenViewEvent;
import com.obdaro.android.mln.session.events.view.RelatedArticleClickEvent;
import com.obdaro.android.mln.session.events.view.SettingsViewEvent;
import com.obdaro.android.mln.session.events.view.StreamScrollEvent;
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Clock;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.Iterables.find;
import static java.util.Arrays.asList;

/**
 * Use this class to produce events for an MLNSession
 */
public class MLNEventFactory {

    /**
     * Read at each create call, so an event's timestamp is the moment it was built, not the moment
     * a recorder handles it.
     */
    private final Clock mClock;
    private final String mSessionId;

    /**
     * A null session, clock or session id throws a NullPointerException here, so a factory never
     * exists with missing values.
     */
    public MLNEventFactory(MLNSession session) {
        checkNotNull(session);
        this.mClock = checkNotNull(session.getClock(),
                                   "Cannot use session with null clock");

        this.mSessionId = checkNotNull(session.getSessionId(),
                                       "Cannot use session with null session id");
    }

    /**
     * Produces an App Open event with action Push and the destination as its label.
     */
    public Event createPushAppOpenEvent(String destination) {
        return AppOpenEvent.fromPush(mClock.instant(), destination);
    }

    /**
     * @return an ArticleSwipeEvent
     */
    public Event createArticleSwipeEvent() {
        return new ArticleSwipeEvent(mClock.instant());
    }

    /**
     * ShareEvent takes the target first and the timestamp second, unlike most event constructors
     * used here.
     */
    public Event createContentShareEvent(String shareTarget) {
        return new ShareEvent(shareTarget,
                              mClock.instant());
    }

    /**
     * from and to are push option codes. PushOptEvent turns them into a label of the form A > B.
     */
    public Event createPushOptEvent(int from, int to) {
        return new PushOptEvent(mClock.instant(), from, to);
    }

    public Event createPushSubscriptionEvent(String event, Boolean subscribe) {
        return new PushSubscriptionEvent(mClock.instant(), event, subscribe);
    }

    public Event createWeatherWidgetClickedEvent() {
        return new WeatherWidgetClickEvent(mClock.instant());
    }

    public Event createWebPageViewedEvent(String url) {
        return new WebPageViewedEvent(url, mClock.instant());
    }

    /**
     * The three names are checked for null. type is passed on without a check and later chooses
     * the event action.
     */
    public Event createMediaViewEvent(String category, String subcategory, String mediaItemName, MediaItem.MediaType type) {
        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(mediaItemName);
        return new MediaViewEvent(mClock.instant(), category, subcategory, mediaItemName, type);
    }

    /**
     * Only the names of the category and subcategory go into the event, not the objects
     * themselves.
     */
    public Event createArticleSetOpenEvent(Category category, Subcategory subcategory) {
        checkNotNull(category);
        checkNotNull(subcategory);
        return new ArticleSetOpenEvent(mClock.instant(), category.getName(), subcategory.getName());
    }

    public Event createCategoryOpenEvent(Category category) {
        checkNotNull(category);
        return new CategoryOpenEvent(mClock.instant(), category.getName());
    }

    public Event createAppOpenAdViewEvent() {
        return new AppOpenAdViewEvent(mClock.instant());
    }

    /**
     * Only the three objects are checked. Their title, link and author may still be null.
     */
    public Event createArticleViewEvent(Category category, Subcategory subcategory, Article article) {

        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(article);

        // The label is the first non-null value of title, link and Unknown. For example, a null
        // title with a non-null link gives the link as the label. Author is passed through even
        // when null.
        String title = article.getTitle();
        String link = article.getLink();
        String author = article.getAuthor();

        /* Prioritize potential labels */
        String label = find(asList(title, link, "Unknown"),
                            notNull());

        return new ArticleViewEvent(mClock.instant(),
                                    category.getName(),
                                    subcategory.getName(),
                                    author,
                                    label,
                                    link);
    }

    /**
     * Creates an event for viewing the front page.
     *
     * @return generic event
     */
    public Event createFrontPageViewEvent() {
        return new FrontPageViewEvent(mClock.instant());
    }

    /**
     * The image name may be null and then becomes Unknown. Category and subcategory are still
     * required.
     */
    public Event createImageScreenEvent(Category category,
                                        Subcategory subcategory,
                                        @Nullable String imageName) {
        checkNotNull(category);
        checkNotNull(subcategory);

        String image = imageName == null ? "Unknown" : imageName;
        return new ImageScreenEvent(mClock.instant(),
                                    category.getName(),
                                    subcategory.getName(),
                                    subcategory.getSubcategoryType(),
                                    image);
    }

    public Event createLoadingScreenViewEvent() {
        return new LoadingScreenViewEvent(mClock.instant());
    }

    public Event createSettingScreenViewEvent() {
        return new SettingsViewEvent(mClock.instant());
    }

    /**
     * SubcategoryViewEvent takes the subcategory type first, then the category and subcategory
     * names.
     */
    public Event createSubcategoryViewEvent(Category category, Subcategory subcategory) {

        checkNotNull(category);
        checkNotNull(subcategory);

        return new SubcategoryViewEvent(mClock.instant(),
                                        subcategory.getSubcategoryType(),
                                        category.getName(),
                                        subcategory.getName());
    }

    /**
     * The subcategory type and name are taken from the subcategory. backstackSize is passed
     * through unchanged.
     */
    public Event createStreamScrollEvent(@NotNull Subcategory subcategory,
                                         int backstackSize) {

        checkNotNull(subcategory);

        return new StreamScrollEvent(mClock.instant(),
                                     subcategory.getSubcategoryType(),
                                     subcategory.getName(),
                                     backstackSize);
    }

    /**
     * No null check here, and the whole Subcategory is handed to the event instead of its name and
     * type.
     */
    public Event createRelatedArticleClickEvent(Subcategory subcategory,
                                                String relatedLink) {

        return new RelatedArticleClickEvent(mClock.instant(),
                                            subcategory,
                                            relatedLink);
    }

    /**
     * index is passed through unchanged, after the subcategory's type and name.
     */
    public Event createArticleScrollEvent(Subcategory subcategory,
                                          int index) {

        checkNotNull(subcategory);

        return new ArticleScrollEvent(mClock.instant(),
                                      subcategory.getSubcategoryType(),
                                      subcategory.getName(),
                                      index);
    }

    /**
     * use for internal custom events with basic string parameters
     */
    public Event createInternalEvent(String action, String label) {
        // InternalActivityEvent takes action and label first and the timestamp last.
        return new InternalActivityEvent(action, label, mClock.instant());
    }
}
