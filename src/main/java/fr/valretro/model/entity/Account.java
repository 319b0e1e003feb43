/*
 * Holds the signed-in customer's profile in memory; the constructor takes all eighteen values at
 * once. Twelve profile fields have setters. customerId, pseudo, subscribePromotion,
 * creditShellAmount, the customer number and forcePasswordReset have getters only, so changing
 * them means building a new Account. Nothing in the class validates values or writes them
 * anywhere.
 */
package fr.valretro.model.entity;

/**
 * The logged-in customer account, stored by AccountDAO in the order of its columns. dOB is in
 * seconds (UTC).
 */
public class Account {

    private int customerId;
    private String email;
    private String password;
    private int civilite;
    private String title;
    private String nom;
    private String prenom;
    private String pseudo;
    private long dOB;
    private String address;
    private String postalCode;
    private String city;
    private String countryCode;
    private String mobileNumber;
    private boolean subscribePromotion;
    private double creditShellAmount;
    private String navitaireCustomerNumber;
    private boolean forcePasswordReset;

    /**
     * Argument order matches field order. Long runs of String parameters and the two booleans at
     * the two ends are positional, so a swapped pair compiles and silently stores wrong values.
     */
    public Account(int customerId, String email, String password, int civilite, String title,
            String nom, String prenom, String pseudo, long dOB, String address, String postalCode,
            String city, String countryCode, String mobileNumber, boolean subscribePromotion,
            double creditShellAmount, String navitaireCustomerNumber, boolean forcePasswordReset) {
        this.customerId = customerId;
        this.email = email;
        this.password = password;
        this.civilite = civilite;
        this.title = title;
        this.nom = nom;
        this.prenom = prenom;
        this.pseudo = pseudo;
        this.dOB = dOB;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.countryCode = countryCode;
        this.mobileNumber = mobileNumber;
        this.subscribePromotion = subscribePromotion;
        this.creditShellAmount = creditShellAmount;
        this.navitaireCustomerNumber = navitaireCustomerNumber;
        this.forcePasswordReset = forcePasswordReset;
    }

    /**
     * customerId has no setter, so an object's identity is fixed for its lifetime.
     */
    public int getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Changes only this object; nothing in this class writes the new email back to storage.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Replaces only the in-memory password; no hashing or persistence happens here.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public int getCivilite() {
        return civilite;
    }

    public void setCivilite(int civilite) {
        this.civilite = civilite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    /**
     * pseudo can be read but not set, unlike nom and prenom; a new pseudo needs a new Account.
     */
    public String getPseudo() {
        return pseudo;
    }

    /**
     * The accessors keep the field's spelling, getdOB and setdOB with a lower-case d, so any code
     * finding them by name must use that exact form.
     */
    public long getdOB() {
        return dOB;
    }

    /**
     * Expects seconds, like the constructor's dOB; passing milliseconds would store a date a
     * thousand times too far from the epoch.
     */
    public void setdOB(long dOB) {
        this.dOB = dOB;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * Read-only here; a changed subscription choice needs a new Account.
     */
    public boolean isSubscribePromotion() {
        return subscribePromotion;
    }

    /**
     * The amount only enters through the constructor and has no setter, so it reflects whatever
     * value was used to build this object.
     */
    public double getCreditShellAmount() {
        return creditShellAmount;
    }

    public String getNavitaireCustomerNumber() {
        return navitaireCustomerNumber;
    }

    /**
     * Fixed at construction; clearing the flag on this object is not possible.
     */
    public boolean isForcePasswordReset() {
        return forcePasswordReset;
    }
}
