/*
 * Exposes the buyer's identity read from a reply: seven private fields, each with a getter and
 * none with a setter, so values come only from deserialization.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

/**
 * Buyer of a booking. Kept in ReservationSearch, hence Serializable.
 */
public class ClientInfoDTO implements Serializable {

    private String Title;
    /**
     * Civilite and DOB are primitives, so a reply that omits them leaves 0 rather than null, and 0
     * cannot be told apart from a real zero.
     */
    private int Civilite;
    private long DOB;
    private String Nom;
    private String Prenom;
    private String PassengerType;
    private String Email;

    public String getTitle() {
        return Title;
    }

    public int getCivilite() {
        return Civilite;
    }

    public long getDOB() {
        return DOB;
    }

    public String getNom() {
        return Nom;
    }

    public String getPrenom() {
        return Prenom;
    }

    public String getPassengerType() {
        return PassengerType;
    }

    public String getEmail() {
        return Email;
    }
}
