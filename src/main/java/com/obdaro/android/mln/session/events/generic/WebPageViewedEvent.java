package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class WebPageViewedEvent extends GenericRecordableEvent {

    public WebPageViewedEvent(String url, Instant timestamp) {
        // The page's url becomes the label.
        super(timestamp, "Content", "Web Page Viewed", url);
    }
}
