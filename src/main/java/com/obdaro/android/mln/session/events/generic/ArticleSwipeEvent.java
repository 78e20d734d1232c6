/*
 * An article swipe, recorded as category Navigation, action Swipe and label Article, at the given
 * time.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class ArticleSwipeEvent extends GenericRecordableEvent {

    public ArticleSwipeEvent(Instant timestamp) {
        super(timestamp, "Navigation", "Swipe", "Article");
    }
}
