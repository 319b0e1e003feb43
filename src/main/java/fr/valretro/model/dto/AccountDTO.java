/*
 * Read-only holder of a customer account record. The fields are private, with no setters or
 * constructor, so values arrive only through reflection, for example by a JSON mapper that matches
 * the capitalized field names.
 */
package fr.valretro.model.dto;

/**
 * Customer account returned by the account web services. DOB is in seconds (UTC).
 */
public class AccountDTO {

    /**
     * Primitive fields keep 0 or false when no value is set.
     */
    private int CustomerId;
    private String Email;
    private int Civilite;
    private String Title;
    private String Nom;
    private String Prenom;
    private String Pseudo;
    /**
     * Seconds must be multiplied by 1000 before building a java.util.Date, so 86400 is one day
     * after the epoch.
     */
    private long DOB;
    private String Address;
    private String PostalCode;
    private String City;
    private String CountryCode;
    private String MobileNumber;
    /**
     * A missing value reads as false, that is, not subscribed.
     */
    private boolean SubscribePromotion;
    private double CreditShellAmount;
    private String NavitaireCustomerNumber;
    private boolean ForcePasswordReset;

    public int getCustomerId() {
        return CustomerId;
    }

    public String getEmail() {
        return Email;
    }

    public int getCivilite() {
        return Civilite;
    }

    public String getTitle() {
        return Title;
    }

    public String getNom() {
        return Nom;
    }

    public String getPrenom() {
        return Prenom;
    }

    public String getPseudo() {
        return Pseudo;
    }

    public long getDOB() {
        return DOB;
    }

    public String getAddress() {
        return Address;
    }

    public String getPostalCode() {
        return PostalCode;
    }

    public String getCity() {
        return City;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public boolean isSubscribePromotion() {
        return SubscribePromotion;
    }

    public double getCreditShellAmount() {
        return CreditShellAmount;
    }

    public String getNavitaireCustomerNumber() {
        return NavitaireCustomerNumber;
    }

    public boolean isForcePasswordReset() {
        return ForcePasswordReset;
    }
}
