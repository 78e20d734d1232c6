/*
 * Records a tap on the weather widget with category "Navigation", action "Widget Click" and label
 * "Weather".
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class WeatherWidgetClickEvent extends GenericRecordableEvent {

    public WeatherWidgetClickEvent(Instant timestamp) {
        super(timestamp, "Navigation", "Widget Click", "Weather");
    }
}
