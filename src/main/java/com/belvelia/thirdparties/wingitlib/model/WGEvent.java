/*
 * Gson-filled timeline event with its nested place. It is read through getters only and is
 * Serializable, so it can be handed between screens in a Bundle. WINGiTManager reads two of its
 * fields to build tracking payloads.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * An event of the timeline
 *
 */
public class WGEvent implements Serializable {

    @SerializedName("title")
    String title;
    @SerializedName("eventDescription")
    String eventDescription;
    @SerializedName("eventDate")
    Date eventDate;
    @SerializedName("imageURL")
    String imageURL;
    @SerializedName("bookingURL")
    String bookingURL;
    @SerializedName("permalink")
    String permalink;
    /**
     * Primitive booleans stay false when the JSON lacks the key, so a missing flag reads as not
     * promoted.
     */
    @SerializedName("promoted")
    boolean promoted;
    @SerializedName("ticketCompliant")
    boolean ticketCompliant;
    /**
     * The nested JSON object is mapped as a WGPlace.
     */
    @SerializedName("place")
    WGPlace place;

    public String getTitle() {
        return title;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * trackTicket sends this URL as the provider id of a ticket track.
     */
    public String getBookingURL() {
        return bookingURL;
    }

    /**
     * trackEvent sends the permalink as the provider id, so it identifies the event in tracking.
     */
    public String getPermalink() {
        return permalink;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public boolean isTicketCompliant() {
        return ticketCompliant;
    }

    public WGPlace getPlace() {
        return place;
    }

    /**
     * The library ships no drawable, so the image shown when an event picture fails to load is
     * the framework gallery icon.
     */
    public int getDefaultPlaceholder() {
        return android.R.drawable.ic_menu_gallery;
    }
}
