/*
 * Holds a course's pickup and drop-off address labels and their date-times as strings. These
 * values are read only through getters, since no setter or constructor sets them.
 */
package fr.valretro.model.response;

public class CabAddress {
    private String dropOffDateTime;
    private String intituleAdresseDropOff;
    private String intituleAdressePickUp;
    private String pickUpDateTime;

    public String getDropOffDateTime() {
        return dropOffDateTime;
    }

    public String getIntituleAdresseDropOff() {
        return intituleAdresseDropOff;
    }

    public String getIntituleAdressePickUp() {
        return intituleAdressePickUp;
    }

    public String getPickUpDateTime() {
        return pickUpDateTime;
    }
}
