/*
 * Describes one saved traveler record: identity strings, a customer id, a date of birth held as a
 * Long, an ordering number, an owner flag with an email, and a passenger type code. Every field is
 * a boxed or reference type, so each can be null. The constructor fills all ten fields at once,
 * and the setters change them one by one. Nothing here validates a field or links one field to
 * another.
 */
package fr.valretro.model.dto;

public class FavoriteTravelerDTO {
    private String Civilite;
    private Integer CustomerId;
    /**
     * Held as a Long, so the unit and epoch of the date come from whoever supplies it, and this
     * class does no conversion.
     */
    private Long DOB;
    /**
     * A plain Integer ordering value; nothing here keeps it unique across travelers.
     */
    private Integer FavorisOrdre;
    private Integer Id;
    private String Nom;
    private Boolean Owner;
    private String OwnerEmail;
    private Integer PassengerType;
    private String Prenom;

    public FavoriteTravelerDTO(String civilite, Integer customerId, Long DOB, Integer favorisOrdre, Integer id,
                               String nom, Boolean owner, String ownerEmail, Integer passengerType, String prenom) {
        Civilite = civilite;
        CustomerId = customerId;
        this.DOB = DOB;
        FavorisOrdre = favorisOrdre;
        Id = id;
        Nom = nom;
        Owner = owner;
        OwnerEmail = ownerEmail;
        PassengerType = passengerType;
        Prenom = prenom;
    }

    public String getCivilite() {
        return Civilite;
    }

    public void setCivilite(String civilite) {
        Civilite = civilite;
    }

    public Integer getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(Integer customerId) {
        CustomerId = customerId;
    }

    public Long getDOB() {
        return DOB;
    }

    public void setDOB(Long DOB) {
        this.DOB = DOB;
    }

    public Integer getFavorisOrdre() {
        return FavorisOrdre;
    }

    public void setFavorisOrdre(Integer favorisOrdre) {
        FavorisOrdre = favorisOrdre;
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public String getNom() {
        return Nom;
    }

    public void setNom(String nom) {
        Nom = nom;
    }

    /**
     * Returns the boxed Boolean, so an unset owner comes back as null, and unboxing it in a
     * condition would throw NullPointerException.
     */
    public Boolean getOwner() {
        return Owner;
    }

    public void setOwner(Boolean owner) {
        Owner = owner;
    }

    public String getOwnerEmail() {
        return OwnerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        OwnerEmail = ownerEmail;
    }

    public Integer getPassengerType() {
        return PassengerType;
    }

    public void setPassengerType(Integer passengerType) {
        PassengerType = passengerType;
    }

    public String getPrenom() {
        return Prenom;
    }

    public void setPrenom(String prenom) {
        Prenom = prenom;
    }
}
