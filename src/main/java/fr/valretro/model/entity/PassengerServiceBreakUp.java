/*
 * Records one service for one passenger: a code, the passenger number, a quantity, a parent
 * booking id and whether it belongs to a return. Value equality over all five fields lets
 * instances be compared or kept in hash-based collections, and the class is Serializable.
 */
package fr.valretro.model.entity;

import java.io.Serializable;

public class PassengerServiceBreakUp implements Serializable {
    private String code;
    private int passengerNo;
    private int quantity;
    private boolean isRetourParent;
    private String idBookingParent;

    /**
     * The parameter order puts idBookingParent before isRetourParent, unlike the field order.
     */
    public PassengerServiceBreakUp(String code, int passengerNo, int quantity, String idBookingParent, boolean isRetourParent) {
        this.code = code;
        this.passengerNo = passengerNo;
        this.quantity = quantity;
        this.isRetourParent = isRetourParent;
        this.idBookingParent = idBookingParent;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPassengerNo() {
        return passengerNo;
    }

    public void setPassengerNo(int passengerNo) {
        this.passengerNo = passengerNo;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isRetourParent() {
        return isRetourParent;
    }

    public void setRetourParent(boolean retourParent) {
        isRetourParent = retourParent;
    }

    public String getIdBookingParent() {
        return idBookingParent;
    }

    public void setIdBookingParent(String idBookingParent) {
        this.idBookingParent = idBookingParent;
    }

    /**
     * Two items are equal only when every field matches; a null code or booking id matches only
     * null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PassengerServiceBreakUp that = (PassengerServiceBreakUp) o;

        if (passengerNo != that.passengerNo) return false;
        if (quantity != that.quantity) return false;
        if (isRetourParent != that.isRetourParent) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        return idBookingParent != null ? idBookingParent.equals(that.idBookingParent) : that.idBookingParent == null;

    }

    /**
     * Worked example: a null code, passenger 1, quantity 2, not a return and a null booking id
     * give 0, then 1, 33, 1023 and finally 31713.
     */
    @Override
    public int hashCode() {
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + passengerNo;
        result = 31 * result + quantity;
        result = 31 * result + (isRetourParent ? 1 : 0);
        result = 31 * result + (idBookingParent != null ? idBookingParent.hashCode() : 0);
        return result;
    }
}
