/*
 * Holds one traveller's identity for a booking: the parent booking id, title, civility code, date
 * of birth as a long, names, passenger type and email. It is filled either field by field or from
 * a ClientInfoDTO, whose values it copies one to one, while the parent booking id comes from a
 * separate argument.
 */
package fr.valretro.model.entity;

import fr.valretro.model.dto.ClientInfoDTO;

@SuppressWarnings("unused")
public class ClientInfo {
    private String IdBookingParent;
    private String Title;
    private int Civilite;
    private long DOB;
    private String Nom;
    private String PassengerType;
    private String Prenom;
    private String Email;

    public String getIdBookingParent() {
        return IdBookingParent;
    }

    public void setIdBookingParent(String idBookingParent) {
        IdBookingParent = idBookingParent;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getCivilite() {
        return Civilite;
    }

    public void setCivilite(int civilite) {
        Civilite = civilite;
    }

    public long getDOB() {
        return DOB;
    }

    public void setDOB(long DOB) {
        this.DOB = DOB;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    public String getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(String passengerType) {
        PassengerType = passengerType;
    }

    public String getPrenom() {
        return Prenom;
    }

    public void setPrenom(String prenom) {
        Prenom = prenom;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * IdBookingParent and DOB share their names with the fields, hence the this. prefix on those
     * two assignments.
     */
    public ClientInfo(String IdBookingParent, String title, int civilite, long DOB, String nom, String passengerType, String prenom, String email) {
        this.IdBookingParent = IdBookingParent;
        Title = title;
        Civilite = civilite;
        this.DOB = DOB;
        Nom = nom;
        PassengerType = passengerType;
        Prenom = prenom;
        Email = email;
    }

    /**
     * The DTO's values are copied as they are, with no checks; a null DTO makes this constructor
     * throw a NullPointerException.
     */
    public ClientInfo(ClientInfoDTO clientInfoDTO, String idBookingParent) {
        this.IdBookingParent = idBookingParent;
        this.Title = clientInfoDTO.getTitle();
        this.Civilite = clientInfoDTO.getCivilite();
        this.DOB = clientInfoDTO.getDOB();
        this.Nom = clientInfoDTO.getNom();
        this.PassengerType = clientInfoDTO.getPassengerType();
        this.Prenom = clientInfoDTO.getPrenom();
        this.Email = clientInfoDTO.getEmail();
    }
}
