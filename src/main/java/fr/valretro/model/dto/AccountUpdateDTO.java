/*
 * Carries the editable profile of an account as one value: the constructor copies its fifteen
 * arguments into same-named private fields, and there is no getter or setter. Unlike
 * NewAccountSendDTO it has Pseudo, CustomerId and a customer number, but no Password.
 */
package fr.valretro.model.dto;

/**
 * Account update request. DOB is in seconds (UTC); the password is not sent.
 */
public class AccountUpdateDTO {

    private String Email;
    private int Civilite;
    private String Title;
    private String Nom;
    private String Prenom;
    private String Pseudo;
    private long DOB;
    private String Address;
    private String PostalCode;
    private String City;
    private String CountryCode;
    private String MobileNumber;
    private boolean SubscribePromotion;
    private int CustomerId;
    private String NavitaireCustomerNumber;

    /**
     * Parameters follow the field order exactly. Runs of String parameters sit side by side, so
     * two swapped arguments still compile and only show up as wrong values in the request.
     */
    public AccountUpdateDTO(String email, int civilite, String title, String nom, String prenom,
            String pseudo, long dob, String address, String postalCode, String city,
            String countryCode, String mobileNumber, boolean subscribePromotion, int customerId,
            String navitaireCustomerNumber) {
        Email = email;
        Civilite = civilite;
        Title = title;
        Nom = nom;
        Prenom = prenom;
        Pseudo = pseudo;
        DOB = dob;
        Address = address;
        PostalCode = postalCode;
        City = city;
        CountryCode = countryCode;
        MobileNumber = mobileNumber;
        SubscribePromotion = subscribePromotion;
        CustomerId = customerId;
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }
}
