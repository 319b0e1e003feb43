/*
 * Gson model of a city record: each field is filled from the JSON key in its annotation. The class
 * is package-private, so code outside this package cannot name it.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represent a city
 *
 */
class WGCityDTO {

    @SerializedName("cityId")
    Integer cityId;
    @SerializedName("cityName")
    String cityName;
    @SerializedName("defaultName")
    String defaultName;
    @SerializedName("defaultUnit")
    String defaultUnit;
    @SerializedName("countryName")
    String countryName;
    @SerializedName("countryId")
    Long countryId;

    public WGCityDTO() {
    }
}
