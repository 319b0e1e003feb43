/*
 * Holds an owner's title, numeric DOB value, last and first names and country code, all set
 * through one constructor and changeable through setters.
 */
package fr.valretro.model.dto;

public class OwnerDTO {

    private String Title;
    private long DOB;
    private String Nom;
    private String Prenom;
    private String CountryCode ;

    /**
     * Four of the five arguments are Strings (Title, Nom, Prenom, CountryCode), so passing them
     * out of order compiles; DOB is a primitive long and can never be null.
     */
    public OwnerDTO(String Title, long DOB, String Nom, String Prenom, String CountryCode) {
        this.Title = Title;
        this.DOB = DOB;
        this.Nom = Nom;
        this.Prenom = Prenom;
        this.CountryCode = CountryCode;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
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

    public String getPrenom() {
        return Prenom;
    }

    public void setPrenom(String prenom) {
        Prenom = prenom;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }
}
