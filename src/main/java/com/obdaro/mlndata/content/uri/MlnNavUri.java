package com.obdaro.mlndata.content.uri;

/**
 * Navigates to one subcategory of one category.
 */
public class MlnNavUri extends MlnUri {
    public MlnNavUri(String catId, String subcatId) {
        super("nav/" + catId + "/" + subcatId);
    }
}
