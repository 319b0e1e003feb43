/*
 * Groups an event's mobile image and link strings, a short title, a short description and a list
 * of TrainDTO entries, exposed through plain getters and setters.
 */
package fr.valretro.model.dto;

import java.util.ArrayList;
import java.util.List;

public class EventDTO {

    private String MobileImage;
    private String MobileLink;
    private String ShortDescription;
    private String ShortTitle;
    /**
     * The list is created up front, so getTrains returns an empty list rather than null until
     * setTrains replaces it. setTrains can still store null.
     */
    private List<TrainDTO> Trains = new ArrayList<>();

    public String getMobileImage() {
        return MobileImage;
    }

    public void setMobileImage(String MobileImage) {
        this.MobileImage = MobileImage;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public void setMobileLink(String MobileLink) {
        this.MobileLink = MobileLink;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public void setShortDescription(String ShortDescription) {
        this.ShortDescription = ShortDescription;
    }

    public String getShortTitle() {
        return ShortTitle;
    }

    public void setShortTitle(String ShortTitle) {
        this.ShortTitle = ShortTitle;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this object's
     * contents.
     */
    public List<TrainDTO> getTrains() {
        return Trains;
    }

    public void setTrains(List<TrainDTO> Trains) {
        this.Trains = Trains;
    }
}
