package com.obdaro.mlndata.content.util;

import com.google.common.base.Predicate;

import rx.functions.Func1;

public final class RxDataUtils {
    private RxDataUtils() {
    }

    /**
     * The rx filter as a guava predicate; a null input never matches (the filter isn't asked), nor
     * does a null answer.
     */
    public static <T> Predicate<T> filterAsPredicate(final Func1<? super T, Boolean> filter) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return input != null && Boolean.TRUE.equals(filter.call(input));
            }
        };
    }
}
