package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.SubcategoryType;

import java.util.Locale;

/**
 * Jumps to the first subcategory of a type.
 */
public class MlnJumpUri extends MlnUri {
    public MlnJumpUri(SubcategoryType type) {
        super("jump/" + type.name().toLowerCase(Locale.US));
    }
}
