/*
 * Records app opens as generic events in the category App Open, with the origin (Push or Launcher)
 * as the action and the destination as the label. The constructor is private, so instances come
 * only from the three static factories.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class AppOpenEvent extends GenericRecordableEvent {

    private String destination;
    private String originAction;

    private AppOpenEvent(Instant timestamp, String action, String destination) {
        super(timestamp, "App Open", action, destination);
        this.destination = destination;
        this.originAction = action;
    }

    public static AppOpenEvent fromPush(Instant timestamp, String destination) {
        return new AppOpenEvent(timestamp, "Push", destination);
    }

    public static AppOpenEvent fromLauncherToCategory(Instant timestamp, String destination) {
        // The label is prefixed. For example, destination News gives the label Root Category:
        // News.
        return new AppOpenEvent(timestamp, "Launcher", "Root Category: " + destination);
    }

    public static AppOpenEvent fromLauncherToFrontPage(Instant timestamp) {
        return new AppOpenEvent(timestamp, "Launcher", "Front Page");
    }

}
