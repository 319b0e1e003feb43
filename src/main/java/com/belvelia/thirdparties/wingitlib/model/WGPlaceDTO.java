/*
 * Gson model of an event's place: name, address, coordinates and the id of its city. The
 * coordinates are boxed Doubles, so a missing lat or lon reads as null, not 0.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represent the place of an event
 *
 */
class WGPlaceDTO implements Serializable {

    @SerializedName("name")
    String name;
    @SerializedName("address")
    String address;
    @SerializedName("lat")
    Double lat;
    @SerializedName("lon")
    Double lon;
    @SerializedName("cityId")
    Long cityId;

    public WGPlaceDTO() {
    }
}
