/*
 * Reports scrolling through a content stream as a Google Analytics event in the Navigation
 * category. The event is labelled by subcategory type and name and valued by the scroll count
 * given at construction.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class StreamScrollEvent extends ViewEvent implements GoogleAnalyticsEvent {

  private final String label;
  private final long scrollCount;

  public StreamScrollEvent(final Instant time, final SubcategoryType subcategoryType,
                           final String subcategoryName, final long scrollCount) {
    super(time, "Scrollable Stream");
    // The label is built once, e.g. type name "Video" and subcategory "Local" give "Video/Local";
    // a null name shows as "null".
    label = String.format("%s/%s", SubcategoryType.getDisplayableName(subcategoryType), subcategoryName);
    this.scrollCount = scrollCount;
  }

  @Override
  public String getEventLabel() {
    return label;
  }

  @Override
  public Optional<Long> getEventValue() {
    return Optional.of(scrollCount);
  }

  @Override
  public String getEventAction() {
    return "Scrolled Stream";
  }

  @Override
  public String getEventCategory() {
    return "Navigation";
  }
}
