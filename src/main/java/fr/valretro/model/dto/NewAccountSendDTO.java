/*
 * Carries every value needed to create an account, including the chosen password; the constructor
 * copies its thirteen arguments into same-named fields, which have no getters or setters.
 */
package fr.valretro.model.dto;

/**
 * Account creation request. DOB is in seconds (UTC).
 */
public class NewAccountSendDTO {

    private String Email;
    private String Password;
    private int Civilite;
    private String Title;
    private String Nom;
    private String Prenom;
    private long DOB;
    private String Address;
    private String PostalCode;
    private String City;
    private String CountryCode;
    private String MobileNumber;
    private boolean SubscribePromotion;

    /**
     * Arguments follow field order. Several String parameters sit side by side, so a swapped pair
     * compiles unnoticed. Unlike AccountUpdateDTO there is no Pseudo, CustomerId or customer
     * number.
     */
    public NewAccountSendDTO(String email, String password, int civilite, String title, String nom,
            String prenom, long dob, String address, String postalCode, String city,
            String countryCode, String mobileNumber, boolean subscribePromotion) {
        Email = email;
        Password = password;
        Civilite = civilite;
        Title = title;
        Nom = nom;
        Prenom = prenom;
        DOB = dob;
        Address = address;
        PostalCode = postalCode;
        City = city;
        CountryCode = countryCode;
        MobileNumber = mobileNumber;
        SubscribePromotion = subscribePromotion;
    }
}
