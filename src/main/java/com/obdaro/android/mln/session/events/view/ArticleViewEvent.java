/*
 * Records the viewing of one article for Google Analytics screen and event tracking, Quantcast and
 * Chartbeat article reporting. It keeps the article's category, subcategory, title, author and
 * link. Every value comes in through the constructor and is returned as stored. The exceptions are
 * the event label and the navigation context, where null strings are replaced with "Unknown".
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.chartbeat.ChartbeatArticleEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

public class ArticleViewEvent extends ViewEvent implements GoogleAnalyticsScreen,
    GoogleAnalyticsEvent, QuantcastEvent, ChartbeatArticleEvent {
  private static final String TITLE = "Article Screen";

  private String link;
  private String articleTitle;
  private String subcategoryName;
  private String categoryName;
  private String author;

  /**
   * headerText is stored as the category and subHeaderText as the subcategory; no argument is
   * checked for null here.
   */
  public ArticleViewEvent(final Instant time, final String headerText,
                          final String subHeaderText, final String author, final String title, final String link) {
    super(time, TITLE);
    this.link = link;
    this.articleTitle = title;
    this.subcategoryName = subHeaderText;
    this.categoryName = headerText;
    this.author = author;
  }

  @NotNull
  @Override
  public String getScreenName() {
    // Unlike the label and the context, nulls are not replaced here: string concatenation renders
    // a null category as "null", e.g. "null - Local - Article Screen".
    return categoryName + " - " + subcategoryName + " - " + TITLE;
  }

  @Override
  public String getEventLabel() {
    return MoreObjects.firstNonNull(articleTitle, "Unknown");
  }

  @Override
  public Optional<Long> getEventValue() {
    return Optional.absent();
  }

  @Override
  public String getNavigationContextString() {
    // Each part falls back to "Unknown" when null, so a missing subcategory still yields three
    // parts for the description.
    return MLNEventUtils.buildDescription(
        MoreObjects.firstNonNull(categoryName, "Unknown"), MoreObjects.firstNonNull(subcategoryName, "Unknown"),
        MoreObjects.firstNonNull(articleTitle, "Unknown"));
  }

  @Override
  public Optional<String> getScreenNameForAdmin() {
    return Optional.of(TITLE);
  }

  @Nullable
  @Override
  public String getLink() {
    return link;
  }

  @Nullable
  @Override
  public String getTitle() {
    return articleTitle;
  }

  @Nullable
  @Override
  public String getAuthor() {
    return author;
  }

  @Override
  public String getSection() {
    return subcategoryName;
  }

  @Override
  public String getEventAction() {
    return "Article Viewed";
  }

  @Override
  public String getEventCategory() {
    return "Content";
  }

}
