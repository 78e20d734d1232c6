/*
 * Passes session activity to a fixed list of recorders. The constructor copies the list, and each
 * start, end, recorded event or lifecycle callback loops over it in order. The session also serves
 * as the ReadableSessionInfo given to recorders, so they all see one session id, generated once
 * per instance. The event factory is made on first request and kept.
 */
package com.obdaro.android.mln.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.MLNEventFactory;

import org.threeten.bp.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's analytics session: hands its start and end, each recorded event and the activity
 * lifecycle to every recorder.
 */
public class MLNSession implements Application.ActivityLifecycleCallbacks, ReadableSessionInfo {

    private final Context mContext;
    private final String mAppName;
    private final String mAppVersion;
    private final Clock mClock;
    private final List<EventRecorder> mRecorders;
    /**
     * A random UUID fixed at construction; a new session object means a new id.
     */
    private final String mSessionId = UUID.randomUUID().toString();
    private MLNEventFactory mEventFactory;

    public MLNSession(Context context, String appName, String appVersion, Clock clock, List<EventRecorder> recorders) {
        // Keeping the application context means an activity passed in is not retained.
        mContext = context.getApplicationContext();
        mAppName = appName;
        mAppVersion = appVersion;
        mClock = clock;
        // Copied, so later changes to the caller's list do not change which recorders receive
        // events.
        mRecorders = new ArrayList<>(recorders);
    }

    public Clock getClock() {
        return mClock;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    public MLNEventFactory getEventFactory() {
        // Built on first request with this session and reused afterwards.
        if (mEventFactory == null) {
            mEventFactory = new MLNEventFactory(this);
        }
        return mEventFactory;
    }

    public void startSession() {
        for (EventRecorder recorder : mRecorders) {
            // Every recorder gets the same context, app name, version and this session as its
            // info.
            recorder.startSession(mContext, mAppName, mAppVersion, this);
        }
    }

    public void endSession() {
        for (EventRecorder recorder : mRecorders) {
            recorder.endSession(mContext, this);
        }
    }

    public void record(Event event) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (EventRecorder recorder : mRecorders) {
            recorder.onActivityDestroyed(activity);
        }
    }
}
