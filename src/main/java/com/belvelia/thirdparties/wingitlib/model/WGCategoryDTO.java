/*
 * A category record mapped by Gson. Its equality and hash depend only on categoryId and cityId, so
 * defaultName and categoryName are ignored when comparing.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represent a category
 *
 */
class WGCategoryDTO implements Serializable {

    @SerializedName("categoryId")
    Long categoryId;
    @SerializedName("defaultName")
    String defaultName;
    @SerializedName("categoryName")
    String categoryName;
    @SerializedName("cityId")
    Long cityId;

    public WGCategoryDTO() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WGCategoryDTO category = (WGCategoryDTO) o;

        // categoryId must be non-null on this object, because it is dereferenced directly.
        if (!categoryId.equals(category.categoryId)) return false;
        // A null cityId equals only another null cityId.
        if (cityId != null ? !cityId.equals(category.cityId) : category.cityId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal categories always hash equally.
        int result = categoryId.hashCode();
        result = 31 * result + (cityId != null ? cityId.hashCode() : 0);
        return result;
    }
}
