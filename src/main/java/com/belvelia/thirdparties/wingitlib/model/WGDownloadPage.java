/*
 * Gson-filled content of the download page, read only through getters. Being Serializable, an
 * instance can be stored in a Bundle or an Intent extra.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Content of the WINGiT download page
 *
 */
public class WGDownloadPage implements Serializable {

    /**
     * The three fields stay null when the JSON lacks their key.
     */
    @SerializedName("imageURL")
    String imageURL;
    @SerializedName("buttonLabel")
    String buttonLabel;
    @SerializedName("description")
    String description;

    public String getImageURL() {
        return imageURL;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getDescription() {
        return description;
    }
}
