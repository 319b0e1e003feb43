/*
 * Pairs an account's email with its customer id for one request; the constructor sets both once
 * and getters only read them back.
 */
package fr.valretro.model.dto;

/**
 * Identifies the account whose favourite travellers are read.
 */
public class GetVoyageurSendDTO {

    private String Email;
    private int CustomerId;

    public GetVoyageurSendDTO(String email, int customerId) {
        Email = email;
        CustomerId = customerId;
    }

    public String getEmail() {
        return Email;
    }

    public int getCustomerId() {
        return CustomerId;
    }
}
