package com.obdaro.android.mln.push;

public final class PushUtils {

    private static final String[] OPTIONS = {"Off", "On"};

    private PushUtils() {}

    /**
     * The push option's name: 0 is "Off", 1 is "On", anything else "Unknown".
     */
    public static String getOptionString(int option) {
        return option >= 0 && option < OPTIONS.length ? OPTIONS[option] : "Unknown";
    }
}
