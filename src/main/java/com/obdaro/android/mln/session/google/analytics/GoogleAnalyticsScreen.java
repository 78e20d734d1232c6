package com.obdaro.android.mln.session.google.analytics;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * A screen view for Google Analytics; the admin name, when present, groups screens of one kind.
 */
public interface GoogleAnalyticsScreen {

    @NotNull
    String getScreenName();

    Optional<String> getScreenNameForAdmin();
}
