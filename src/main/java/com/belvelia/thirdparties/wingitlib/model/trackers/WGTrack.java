package com.belvelia.thirdparties.wingitlib.model.trackers;

/**
 * Event sent by TrackClient as the POST body. Gson serialises the fields declared in WGTrackDTO.
 */
public class WGTrack extends WGTrackDTO {
    /**
     * User ID.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Accessed Uri.
     */
    public String getURI() {
        return uri;
    }

    /**
     * Has {@link IWGTrackData} value.
     */
    public String getData() {
        return data;
    }

    /**
     * Fill data parameter with {@link IWGTrackData}.
     *
     * @param data
     */
    public void setData(String data) {
        this.data = data;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }
}
