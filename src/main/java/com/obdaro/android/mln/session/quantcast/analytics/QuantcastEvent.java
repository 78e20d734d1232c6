package com.obdaro.android.mln.session.quantcast.analytics;

/**
 * An event for Quantcast, described by where in the app it happened.
 */
public interface QuantcastEvent {

    String getNavigationContextString();
}
