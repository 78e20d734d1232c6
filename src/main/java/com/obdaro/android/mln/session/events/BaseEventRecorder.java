/*
 * Gives event recorders a default base. attach keeps only a weak reference to the application
 * context, and startSession simply calls attach. Every other session, event and activity callback
 * does nothing, so a subclass overrides only the callbacks it needs. getContext can only be used
 * after attach or startSession has set the reference, and it returns an absent Optional once the
 * context has been collected.
 */
package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.content.Context;

import com.obdaro.android.mln.session.EventRecorder;
import com.obdaro.android.mln.session.ReadableSessionInfo;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public abstract class BaseEventRecorder implements EventRecorder {

    /**
     * Weak, so the recorder never keeps the context alive by itself.
     */
    private WeakReference<Context> wContext;

    @Override
    public void attach(@NotNull Context context, @NotNull String appName, @NotNull String appVersion) {
        // Stores the application context instead of the given one, which may be an Activity.
        // appName and appVersion are not kept here.
        wContext = new WeakReference<>(context.getApplicationContext());
    }

    protected final Optional<Context> getContext() {
        return Optional.fromNullable(wContext.get());
    }

    @Override
    public void startSession(@NotNull Context context, @NotNull String appName, @NotNull String appVersion, ReadableSessionInfo sessionInfo) {
        // Starting a session re-attaches, so it refreshes the stored context.
        attach(context, appName, appVersion);
    }

    @Override
    public void endSession(@NotNull Context context, ReadableSessionInfo sessionInfo) {}

    @Override
    public void onEvent(@NotNull Event event) {}

    @Override
    public void onActivityCreated(@NotNull Activity activity) {}

    @Override
    public void onActivityStarted(@NotNull Activity activity) {}

    @Override
    public void onActivityResumed(@NotNull Activity activity) {}

    @Override
    public void onActivityPaused(@NotNull Activity activity) {}

    @Override
    public void onActivityStopped(@NotNull Activity activity) {}

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {}
}
