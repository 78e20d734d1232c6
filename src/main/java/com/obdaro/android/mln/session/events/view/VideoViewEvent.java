/*
 * Records a media screen view for an item, for Google Analytics screen tracking and Quantcast. It
 * keeps the item's category, subcategory, title and subcategory type. Its names are built the same
 * way as in the image viewer event, but with the Media Screen title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class VideoViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent {
  private static final String TITLE = "Media Screen";

  private String articleTitle;
  private String subcategoryName;
  private String categoryName;
  private SubcategoryType type;

  public VideoViewEvent(final Instant time, final String headerText,
                        final String subHeaderText, final SubcategoryType type, final String title) {
    super(time, TITLE);
    this.articleTitle = title;
    this.subcategoryName = subHeaderText;
    this.categoryName = headerText;
    this.type = type;
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    // The type's displayable name goes in parentheses, giving "Media Screen (X)"; the public
    // screen name leaves the type out.
    return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
  }

  @NotNull
  @Override
  public String getScreenName() {
    // A null category or subcategory is concatenated as "null".
    return categoryName + " - " + subcategoryName + " - " + TITLE;
  }

  @Override
  public String getNavigationContextString() {
    return getScreenTitle();
  }
}
