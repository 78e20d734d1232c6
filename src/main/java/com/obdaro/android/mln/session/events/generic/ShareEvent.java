/*
 * Records a share through Android as an Application event whose label is the share target.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class ShareEvent extends GenericRecordableEvent {

    public ShareEvent(String target, Instant timestamp) {
        super(timestamp, "Application", "Share via Android", target);
    }
}
