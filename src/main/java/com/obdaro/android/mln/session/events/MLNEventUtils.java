package com.obdaro.android.mln.session.events;

import com.google.common.base.Joiner;

public final class MLNEventUtils {

    private MLNEventUtils() {}

    /**
     * Joins the parts into a path, e.g. ("News", "Local") gives "News/Local"; null parts are left
     * out.
     */
    public static String buildDescription(String... parts) {
        return Joiner.on('/').skipNulls().join(parts);
    }
}
