/*
 * Records paywall status changes as generic events with the category Application and the action
 * Paywall. Each Status value is mapped to one of the public label constants.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

public class PaywallEvent extends GenericRecordableEvent {

    public static final String EVENT_LABEL_LOGIN_SUCCESSFUL = "Login Successful";
    public static final String EVENT_LABEL_LOGIN_PROMPTED = "Login Prompted";
    public static final String EVENT_LABEL_LOGIN_FAILURE = "Login Failure";
    public static final String EVENT_LABEL_LOGIN_LIMIT_REACHED = "Limit Reached";

    public enum Status {
        LIMIT,
        PROMPTED,
        SUCCESS, FAILURE
    }

    public PaywallEvent(Instant timestamp, PaywallEvent.Status status) {
        // The label is computed by a static helper because it has to be ready as an argument to
        // the super call.
        super(timestamp, "Application", "Paywall", convertStatusToLabel(status));
    }

    private static String convertStatusToLabel(PaywallEvent.Status status) {
        // Every one of the four Status values has a case, so Unknown is only the starting value.
        // For example, LIMIT gives Limit Reached.
        String statusString = "Unknown";
        switch (status) {
            case PROMPTED:
                statusString = EVENT_LABEL_LOGIN_PROMPTED;
                break;
            case SUCCESS:
                statusString = EVENT_LABEL_LOGIN_SUCCESSFUL;
                break;
            case FAILURE:
                statusString = EVENT_LABEL_LOGIN_FAILURE;
                break;
            case LIMIT:
                statusString = EVENT_LABEL_LOGIN_LIMIT_REACHED;
                break;
        }
        return statusString;
    }
}
