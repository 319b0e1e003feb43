/*
 * Gson model of one page of timeline events with its paging counters and the city the server
 * detected. The boxed Integers stay null when the response omits them.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represent a page of events
 *
 */
class WGTimelineEventsDTO {

    @SerializedName("detectedCity")
    WGDetectedCity detectedCity;
    @SerializedName("events")
    List<WGEvent> events;
    /**
     * Matches the offset and page size that getWINGiTEventsForCity sends, which is 20 per page.
     */
    @SerializedName("offset")
    Integer offset;
    @SerializedName("limitValue")
    Integer limitValue;
    @SerializedName("offsetDay")
    Integer offsetDay;
    @SerializedName("totalNumber")
    Integer totalNumber;

    public WGTimelineEventsDTO() {
    }
}
