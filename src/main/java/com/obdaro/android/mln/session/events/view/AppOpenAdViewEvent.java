/*
 * Describes an app-open ad screen view at a given instant for Google Analytics screen tracking and
 * Quantcast. It carries no content fields, so every name it reports is fixed.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class AppOpenAdViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent {
  private static final String TITLE = "AppOpen Ad Screen";

  public AppOpenAdViewEvent(final Instant time) {
    super(time, TITLE);
  }

  @NotNull
  @Override
  public String getScreenName() {
    // Screen name and navigation context both reuse the inherited screen title, while the admin
    // screen name stays absent.
    return getScreenTitle();
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    return Optional.absent();
  }

  @Override
  public String getNavigationContextString() {
    return getScreenTitle();
  }
}
