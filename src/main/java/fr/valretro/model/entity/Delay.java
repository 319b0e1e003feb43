/*
 * Pairs a booking id with a delay value stored as a long; a plain mutable holder with no checks on
 * either field.
 */
package fr.valretro.model.entity;

public class Delay {

    // Attributes
    String idBooking;
    long retard;

    // Constructors
    public Delay(String idBooking, long retard) {
        this.idBooking = idBooking;
        this.retard = retard;
    }

    // Getters & Setters
    public String getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(String idBooking) {
        this.idBooking = idBooking;
    }

    public long getRetard() {
        return retard;
    }

    public void setRetard(long retard) {
        this.retard = retard;
    }
}
