/*
 * Records the opening of the image viewer for an item, for Google Analytics screen tracking and
 * Quantcast. It keeps the item's category, subcategory, title and subcategory type. The type feeds
 * only the admin screen name, while the category pair builds the public screen name.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class ImageScreenEvent extends ViewEvent implements GoogleAnalyticsScreen,
    QuantcastEvent{
  private static final String TITLE = "Image Viewer Screen";
  private static final String PHOTO_FMT = "%s:Photos";

  private String articleTitle;
  private String subcategoryName;
  private String categoryName;
  private SubcategoryType type;

  public ImageScreenEvent(final Instant time, final String headerText,
                          final String subHeaderText, final SubcategoryType type, final String title) {
    super(time, TITLE);
    this.articleTitle = title;
    this.subcategoryName = subHeaderText;
    this.categoryName = headerText;
    this.type = type;
  }

  @NotNull
  @Override
  public String getScreenName() {
    // Nulls are not replaced: a null category gives "null - Sports - Image Viewer Screen".
    return categoryName + " - " + subcategoryName + " - " + TITLE;
  }

  @Override
  public String getNavigationContextString() {
    return getScreenTitle();
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    // Appends the type's displayable name in parentheses after TITLE, giving the form "Image
    // Viewer Screen (X)".
    return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) +")");
  }


}
