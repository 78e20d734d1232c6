package com.obdaro.android.mln.session;

/**
 * What a recorder may read about the running session.
 */
public interface ReadableSessionInfo {

    String getSessionId();
}
