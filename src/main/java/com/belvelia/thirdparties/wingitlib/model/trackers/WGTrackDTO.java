/*
 * Gson-mapped body of a track request: a user id, a track type uri and a data payload.
 */
package com.belvelia.thirdparties.wingitlib.model.trackers;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a track request
 *
 */
class WGTrackDTO {

    @SerializedName("userId")
    String userId;
    @SerializedName("uri")
    String uri;
    @SerializedName("data")
    String data;

    public WGTrackDTO() {
    }
}
