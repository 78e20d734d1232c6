package com.obdaro.android.mln.session.events.internal;

import com.obdaro.android.mln.session.events.generic.GenericRecordableEvent;

import org.threeten.bp.Instant;

/**
 * The app's own custom events, all under category "Internal".
 */
public class InternalActivityEvent extends GenericRecordableEvent {

    public InternalActivityEvent(String action, String label, Instant timestamp) {
        super(timestamp, "Internal", action, label);
    }
}
