/*
 * Serializable value holding a customer's name, civility, email and customer number, set once in
 * the constructor and then only read.
 */
package fr.valretro.model.response;

import java.io.Serializable;

public class CabClient implements Serializable{
    private String firstName;
    private String lastName;
    private String civilite;
    private String email;
    private String navitaireCustomerNumber;

    /**
     * Stores each argument as given, with no null or format checks, so getters may return null.
     */
    public CabClient(String firstName, String lastName, String civilite, String email, String navitaireCustomerNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.civilite = civilite;
        this.email = email;
        this.navitaireCustomerNumber = navitaireCustomerNumber;
    }

    public String getCivilite() {
        return civilite;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The getter names use Lastname and Firstname casing, unlike the fields they return.
     */
    public String getLastname() {
        return lastName;
    }

    public String getFirstname() {
        return firstName;
    }

    public String getNavitaireCustomerNumber() {
        return navitaireCustomerNumber;
    }


}
