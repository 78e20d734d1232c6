package com.obdaro.android.mln.session.google.analytics;

import com.google.common.base.Optional;

/**
 * An event as Google Analytics counts it: category, action, label and an optional value.
 */
public interface GoogleAnalyticsEvent {

    String getEventCategory();

    String getEventAction();

    String getEventLabel();

    Optional<Long> getEventValue();
}
