package com.obdaro.mlndata.content;

import java.util.Locale;

public enum SubcategoryType {
    NEWS, WEATHER, RADAR, PUSH, VIDEO, PHOTO;

    /**
     * The type's name as shown to people and analytics, e.g. WEATHER gives "Weather"; null gives "Unknown".
     */
    public static String getDisplayableName(SubcategoryType type) {
        if (type == null) {
            return "Unknown";
        }
        String name = type.name();
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.US);
    }
}
