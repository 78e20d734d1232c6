/*
 * Base for screen-view events: it keeps the screen title next to the timestamp that BaseEvent
 * stores, and subclasses supply both through the constructor.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.events.BaseEvent;

import org.threeten.bp.Instant;

/**
 * A screen being shown, with its title.
 */
public abstract class ViewEvent extends BaseEvent {

    private final String mScreenTitle;

    protected ViewEvent(Instant time, String title) {
        super(time);
        mScreenTitle = title;
    }

    public String getScreenTitle() {
        return mScreenTitle;
    }
}
