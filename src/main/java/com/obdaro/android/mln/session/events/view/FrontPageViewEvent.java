/*
 * Represents a front-page view at a given instant for Google Analytics, Quantcast and Chartbeat
 * navigation reporting. The front page belongs to no category, so both category getters return
 * null, and its screen name is the fixed TITLE.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class FrontPageViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent, ChartbeatNavigationEvent {
  private static final String TITLE = "Front Page Screen";

  public FrontPageViewEvent(final Instant time) {
    super(time, TITLE);
  }

  @Override
  public String getNavigationContextString() {
    return getScreenTitle();
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    return Optional.absent();
  }

  @Override
  public String getCategoryName() {
    // The front page sits outside any category, so null is returned, as it is for the subcategory.
    return null;
  }

  @NotNull
  @Override
  public String getScreenName() {
    return TITLE;
  }

  @Override
  public String getSubcategoryName() {
    return null;
  }
}
