/*
 * Read-only view of one fee from a reply; with no constructor or setter, only deserialization
 * fills the fields.
 */
package fr.valretro.model.dto;

/**
 * Fee charged on a booking or a journey.
 */
public class ChargeDTO {

    private double Amount;
    private String Description;
    private String Details;
    private String FeeCode;
    /**
     * Integer rather than int, so an absent passenger number stays null; check it before unboxing.
     */
    private Integer PassengerNumber;

    public double getAmount() {
        return Amount;
    }

    public String getDescription() {
        return Description;
    }

    public String getDetails() {
        return Details;
    }

    public String getFeeCode() {
        return FeeCode;
    }

    public Integer getPassengerNumber() {
        return PassengerNumber;
    }
}
