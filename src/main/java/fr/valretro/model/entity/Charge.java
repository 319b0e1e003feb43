/*
 * Holds one fee line of a booking: its booking id, amount, description, details, fee code and
 * optional passenger number. equals and hashCode both use all six fields, so two charges built
 * with the same values count as one in sets and as map keys.
 */
package fr.valretro.model.entity;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Charge implements Serializable {
    private String idBooking;
    private double amount;
    private String description;
    private String details;
    private String feeCode;
    /**
     * Integer rather than int so a charge can carry no passenger number; in equals, null matches
     * only null.
     */
    private Integer passengerNumber;

    // Getter & Setter
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public Integer getPassengerNumber() {
        return passengerNumber;
    }

    public void setPassengerNumber(Integer passengerNumber) {
        this.passengerNumber = passengerNumber;
    }

    public String getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(String idBooking) {
        this.idBooking = idBooking;
    }

    /**
     * Instantiates a new Charge.
     *
     * @param idBooking       the id booking
     * @param amount          the amount
     * @param description     the description
     * @param details         the details
     * @param feeCode         the fee code
     * @param passengerNumber the passenger number
     */
    public Charge(String idBooking, double amount, String description, String details, String feeCode, Integer passengerNumber) {
        this.idBooking = idBooking;
        this.amount = amount;
        this.description = description;
        this.details = details;
        this.feeCode = feeCode;
        this.passengerNumber = passengerNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Charge charge = (Charge) o;

        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which agrees with the bit pattern hashed in hashCode.
        if (Double.compare(charge.amount, amount) != 0) return false;
        // Each text field matches when both sides are null or both hold equal strings.
        if (idBooking != null ? !idBooking.equals(charge.idBooking) : charge.idBooking != null)
            return false;
        if (description != null ? !description.equals(charge.description) : charge.description != null)
            return false;
        if (details != null ? !details.equals(charge.details) : charge.details != null)
            return false;
        if (feeCode != null ? !feeCode.equals(charge.feeCode) : charge.feeCode != null)
            return false;
        return passengerNumber != null ? passengerNumber.equals(charge.passengerNumber) : charge.passengerNumber == null;

    }

    /**
     * The setters change fields that feed this hash, so a charge modified after being put in a
     * hash-based collection can no longer be found there.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Fields are mixed in with the usual multiply-by-31 step; a charge with every text field
        // null, amount 0.0 and no passenger number hashes to 0.
        result = idBooking != null ? idBooking.hashCode() : 0;
        // The 64-bit pattern of the amount is folded into an int by xoring its high and low
        // halves; for 1.0 the bits 0x3FF0000000000000 fold to 0x3FF00000.
        temp = Double.doubleToLongBits(amount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (details != null ? details.hashCode() : 0);
        result = 31 * result + (feeCode != null ? feeCode.hashCode() : 0);
        result = 31 * result + (passengerNumber != null ? passengerNumber.hashCode() : 0);
        return result;
    }
}
