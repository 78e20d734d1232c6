/*
 * Ready-made functions over categories: TO_SUBCATS maps a category to its subcategory list as a
 * Guava Function, and getTypeFilter builds an rx filter on the category's int type.
 */
package com.obdaro.mlndata.content.util;

import com.google.common.base.Function;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import rx.functions.Func1;

public final class Categories {
    public static final Function<Category, Iterable<Subcategory>> TO_SUBCATS =
            new Function<Category, Iterable<Subcategory>>() {
                @Override
                public Iterable<Subcategory> apply(Category category) {
                    return category.getSubcategories();
                }
            };

    private Categories() {
    }

    public static Func1<Category, Boolean> getTypeFilter(final int type) {
        return new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                // Plain int comparison, e.g. getTypeFilter(2) passes only categories built with
                // type 2.
                return category.getType() == type;
            }
        };
    }
}
