/*
 * Marks a visit to the settings screen at a given instant for Google Analytics screen tracking and
 * Quantcast, with no content fields of its own.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class SettingsViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent{
  private static final String TITLE = "Settings Screen";

  public SettingsViewEvent(final Instant time){
    super(time, TITLE);
  }

  @NotNull
  @Override
  public String getScreenName() {
    // Screen name and navigation context both reuse the inherited screen title, while the admin
    // name stays absent.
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
