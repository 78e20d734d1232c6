/*
 * Records selection of a subcategory, serving Google Analytics as both a screen and a Navigation
 * event, plus Quantcast and Chartbeat navigation. The subcategory type decides the title given to
 * the superclass and the admin screen name. The category and subcategory names build the screen
 * name, the event label and the navigation context.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.chartbeat.ChartbeatNavigationEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class SubcategoryViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    GoogleAnalyticsEvent, QuantcastEvent, ChartbeatNavigationEvent {
  private final String categoryName;
  private final String subcategoryName;
  private final SubcategoryType type;
  /**
   * Shared by the screen name and the event label, so both read "Category - Subcategory", with
   * "Unknown" standing in for either missing part.
   */
  private static final String LABEL_FORMAT = "%s - %s";

  private static String TITLE_SUFFIX = " Subcategory Screen";

  public SubcategoryViewEvent(final Instant time, final SubcategoryType subCatType,
                              final String headerText,
                              final String subHeaderText) {
    // The title is computed by a static helper because instance fields cannot be used before the
    // super call returns.
    super(time, subcategoryTypeToTitle(subCatType));
    this.categoryName = headerText;
    this.subcategoryName = subHeaderText;
    this.type = subCatType;
  }
  @NotNull
  @Override
  public String getScreenName() {
    // Identical to getEventLabel; e.g. category "News" with a null subcategory gives "News -
    // Unknown".
    return String.format(LABEL_FORMAT, MoreObjects.firstNonNull(categoryName, "Unknown"),
        MoreObjects.firstNonNull(subcategoryName, "Unknown"));
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    return Optional.of(subcategoryTypeToTitle(type));
  }
  private static String subcategoryTypeToTitle(SubcategoryType subcategoryType){
    // E.g. a type whose displayable name is "Video" yields "Video Subcategory Screen".
    return SubcategoryType.getDisplayableName(subcategoryType) + TITLE_SUFFIX;
  }

  @Override
  public String getEventLabel() {
    return String.format(LABEL_FORMAT, MoreObjects.firstNonNull(categoryName, "Unknown"),
        MoreObjects.firstNonNull(subcategoryName, "Unknown"));
  }

  @Override
  public Optional<Long> getEventValue() {
    return Optional.absent();
  }

  @Override
  public String getNavigationContextString() {
    // Unlike the label, null names are passed on here without an "Unknown" fallback.
    return MLNEventUtils.buildDescription(categoryName, subcategoryName);
  }

  @Override
  public String getCategoryName() {
    return categoryName;
  }

  @Override
  public String getSubcategoryName() {
    return subcategoryName;
  }

  @Override
  public String getEventAction() {
    return "Subcategory Selected";
  }

  @Override
  public String getEventCategory() {
    return "Navigation";
  }
}
