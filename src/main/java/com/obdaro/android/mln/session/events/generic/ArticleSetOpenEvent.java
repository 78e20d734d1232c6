/*
 * Describes opening an article set as a Content event for both Google Analytics and Quantcast. It
 * is labelled by category and subcategory name and never carries a value.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class ArticleSetOpenEvent extends BaseEvent implements GoogleAnalyticsEvent, QuantcastEvent {

    /**
     * The category name and the subcategory name are joined by a slash.
     */
    private static final String LABEL_FORMAT = "%s/%s";
    private String categoryName;
    private String subcategoryName;

    public ArticleSetOpenEvent(Instant timestamp, String categoryName, String subcategoryName) {
        super(timestamp);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
    }

    @Override
    public String getEventLabel() {
        // A null name becomes Unknown. For example, category News with a null subcategory gives
        // News/Unknown.
        return String.format(LABEL_FORMAT,
                             MoreObjects.firstNonNull(categoryName, "Unknown"),
                             MoreObjects.firstNonNull(subcategoryName, "Unknown"));
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // Passes the raw names, without the Unknown fallback, to MLNEventUtils.
        return MLNEventUtils.buildDescription(categoryName, subcategoryName);
    }

    @Override
    public String getEventAction() {
        return "Article Set Open";
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }
}
