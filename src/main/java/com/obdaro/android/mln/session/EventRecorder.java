/*
 * The contract each analytics recorder implements. MLNSession calls startSession, endSession and
 * onEvent on every recorder, and it forwards the activity lifecycle callbacks one to one, leaving
 * out the saved-state bundle.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.events.Event;

import org.jetbrains.annotations.NotNull;

/**
 * Receives a session's start and end, its events and the activity lifecycle.
 */
public interface EventRecorder {

    void attach(@NotNull Context context, @NotNull String appName, @NotNull String appVersion);

    /**
     * MLNSession passes itself as the session info.
     */
    void startSession(@NotNull Context context, @NotNull String appName, @NotNull String appVersion, ReadableSessionInfo sessionInfo);

    /**
     * Receives the same session info object as startSession, so the session id matches.
     */
    void endSession(@NotNull Context context, ReadableSessionInfo sessionInfo);

    void onEvent(@NotNull Event event);

    void onActivityCreated(@NotNull Activity activity);

    void onActivityStarted(@NotNull Activity activity);

    void onActivityResumed(@NotNull Activity activity);

    void onActivityPaused(@NotNull Activity activity);

    void onActivityStopped(@NotNull Activity activity);

    void onActivityDestroyed(@NotNull Activity activity);
}
