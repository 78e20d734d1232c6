/*
 * Reports the selection of a category as a Navigation event for Google Analytics and Quantcast.
 * The category name serves as the label and as the only part of the navigation context.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class CategoryOpenEvent extends BaseEvent implements GoogleAnalyticsEvent, QuantcastEvent {

    private String categoryName;

    public CategoryOpenEvent(Instant timestamp, String categoryName) {
        super(timestamp);
        this.categoryName = categoryName;
    }

    @Override
    public String getEventLabel() {
        // There is no Unknown fallback here, unlike ArticleSetOpenEvent, so a null name gives a
        // null label.
        return categoryName;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(categoryName);
    }

    @Override
    public String getEventAction() {
        return "Category Selected";
    }

    @Override
    public String getEventCategory() {
        return "Navigation";
    }
}
