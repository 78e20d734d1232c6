/*
 * Reports viewing or playing a media item as a Content event for Google Analytics and Quantcast.
 * The action comes from the media type, and the label is the item name. The navigation context
 * joins the category name, the subcategory name and the item name.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class MediaViewEvent extends BaseEvent
        implements GoogleAnalyticsEvent, QuantcastEvent {

    private String categoryName;
    private String subcategoryName;
    private String mediaName;
    /**
     * Only used to choose the action string in getEventAction.
     */
    private MediaItem.MediaType type;

    public MediaViewEvent(Instant timestamp, String categoryName, String subcategoryName, String mediaName, MediaItem.MediaType type) {
        super(timestamp);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
        this.mediaName = mediaName;
        this.type = type;
    }

    @Override
    public String getEventAction() {
        // Any MediaType not listed below keeps the action Unknown. For example, VIDEO gives Video
        // Played and AUDIO gives Audio Played.
        String action = "Unknown";
        switch (type) {
            case IMAGE:
                action = "Image Viewed";
                break;
            case VIDEO:
                action = "Video Played";
                break;
            case AUDIO:
                action = "Audio Played";
                break;
        }

        return action;
    }

    @Override
    public String getEventLabel() {
        return mediaName;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // The media name appears both as the label and as the last part of the context.
        return MLNEventUtils.buildDescription(categoryName, subcategoryName, mediaName);
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }
}
