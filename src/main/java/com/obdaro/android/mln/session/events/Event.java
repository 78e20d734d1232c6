package com.obdaro.android.mln.session.events;

/**
 * Something a session records and hands to its recorders.
 */
public interface Event {
}
