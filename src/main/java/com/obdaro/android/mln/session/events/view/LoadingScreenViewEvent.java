/*
 * Marks the loading screen being shown at a given instant for Google Analytics screen tracking and
 * Quantcast. Its screen name and navigation context both reuse the inherited screen title, and no
 * admin screen name is reported.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class LoadingScreenViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent{
  private static final String TITLE = "Loading Screen";

  public LoadingScreenViewEvent(final Instant time) {
    super(time, TITLE);
  }

  @Override
  public String getScreenName() {
    return getScreenTitle();
  }

  @Override
  public String getNavigationContextString() {
    return getScreenTitle();
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    return Optional.absent();
  }
}
