/*
 * Tracking payload with an action and a provider ID; getJsonString serializes it through a new
 * Gson each call under the keys "action" and "providerId", dropping any null field as default Gson
 * does.
 */
package com.belvelia.thirdparties.wingitlib.model.trackers;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class WGTrackActionData implements IWGTrackData {

    @SerializedName("action") String action;
    @SerializedName("providerId") String providerId;

    public String getAction() {
        return action;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }


    @Override
    public String getJsonString() {
        return new Gson().toJson(this);
    }
}
