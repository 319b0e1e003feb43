/*
 * Holds one traveller record as plain mutable properties: identity numbers, Civilite, last and
 * first names, a numeric DOB value, passenger type, a FavorisOrdre number, an owner flag and the
 * owner e-mail. Every field is a wrapper type, so any of them can be null. The no-argument
 * constructor leaves all fields null until setters fill them. It implements Serializable without a
 * declared serialVersionUID, so Java derives the stream identifier from the class shape, and
 * adding or renaming a field changes it.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class GetVoyageurDTO implements Serializable {

    private String Civilite;
    private Integer CustomerId;
    private Long DOB;
    private Integer FavorisOrdre;
    private Integer Id;
    private String Nom;
    private Boolean Owner;
    private String OwnerEmail;
    private Integer PassengerType;
    private String Prenom;

    public GetVoyageurDTO() {
    }

    public String getCivilite() {
        return Civilite;
    }

    public void setCivilite(String Civilite) {
        this.Civilite = Civilite;
    }

    public Integer getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(Integer CustomerId) {
        this.CustomerId = CustomerId;
    }

    /**
     * Returns the boxed value as stored; unboxing a null result into a long throws
     * NullPointerException, so callers must check for null first.
     */
    public Long getDOB() {
        return DOB;
    }

    public void setDOB(Long DOB) {
        this.DOB = DOB;
    }

    public Integer getFavorisOrdre() {
        return FavorisOrdre;
    }

    public void setFavorisOrdre(Integer FavorisOrdre) {
        this.FavorisOrdre = FavorisOrdre;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer Id) {
        this.Id = Id;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String Nom) {
        this.Nom = Nom;
    }

    /**
     * A Boolean wrapper with three states: true, false, or null when never set. Using a null
     * result directly in an if condition throws on unboxing.
     */
    public Boolean getOwner() {
        return Owner;
    }

    public void setOwner(Boolean Owner) {
        this.Owner = Owner;
    }

    public String getOwnerEmail() {
        return OwnerEmail;
    }

    public void setOwnerEmail(String OwnerEmail) {
        this.OwnerEmail = OwnerEmail;
    }

    public Integer getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(Integer PassengerType) {
        this.PassengerType = PassengerType;
    }

    public String getPrenom() {
        return Prenom;
    }

    public void setPrenom(String Prenom) {
        this.Prenom = Prenom;
    }
}
