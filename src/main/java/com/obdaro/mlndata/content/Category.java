/*
 * Holds a top-level category and links each of its subcategories back to it, so
 * Subcategory.getParent returns non-null only once this constructor has run.
 */
package com.obdaro.mlndata.content;

import java.util.List;

/**
 * A top-level section of the app's content; owns its subcategories.
 */
public class Category {
    private final String id;
    private final String name;
    private final int type;
    private final List<Subcategory> subcategories;

    public Category(String id, String name, int type, List<Subcategory> subcategories) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.subcategories = subcategories;
        // If one subcategory is passed to two categories, its parent ends up as the one built
        // last.
        for (Subcategory subcategory : subcategories) {
            subcategory.setParent(this);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Subcategory> getSubcategories() {
        return subcategories;
    }
}
