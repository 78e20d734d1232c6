package com.obdaro.mlndata.content;

/**
 * One feed of a {@link Category}; the parent is set by the category that takes it.
 */
public class Subcategory {
    private final String id;
    private final String name;
    private final SubcategoryType subcategoryType;
    private Category parent;

    public Subcategory(String id, String name, SubcategoryType subcategoryType) {
        this.id = id;
        this.name = name;
        this.subcategoryType = subcategoryType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Category getParent() {
        return parent;
    }

    void setParent(Category parent) {
        this.parent = parent;
    }

    public SubcategoryType getSubcategoryType() {
        return subcategoryType;
    }
}
