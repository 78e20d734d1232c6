package com.obdaro.android.mln.session.events;

import org.threeten.bp.Instant;

/**
 * An event stamped with the time it happened.
 */
public abstract class BaseEvent implements Event {

    protected final Instant mTimestamp;

    protected BaseEvent(Instant timestamp) {
        mTimestamp = timestamp;
    }
}
