/*
 * Records a change of push notification option as an Application event whose label is both
 * options, turned into text by PushUtils and joined by " > ".
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.push.PushUtils;

import org.threeten.bp.Instant;

public class PushOptEvent extends GenericRecordableEvent {

    public PushOptEvent(Instant timestamp, int from, int to) {
        super(timestamp, "Application", "Push Opt", PushUtils.getOptionString(from) + " > " + PushUtils.getOptionString(to));
    }
}
