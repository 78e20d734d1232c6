/*
 * Builds an rx filter passing subcategories of one SubcategoryType; RxDataUtils.filterAsPredicate
 * can turn it into a Guava predicate.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;

import rx.functions.Func1;

public final class Subcategories {
    private Subcategories() {
    }

    public static Func1<Subcategory, Boolean> getTypeFilter(final SubcategoryType type) {
        return new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                // Enum identity check; a null type matches only subcategories whose type is null.
                return subcategory.getSubcategoryType() == type;
            }
        };
    }
}
