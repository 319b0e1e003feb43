package fr.valretro.model.dto;

/**
 * Credentials sent to log on to a customer account.
 */
public class AccountSendDTO {

    private String Email;
    private String Password;

    public AccountSendDTO(String email, String password) {
        Email = email;
        Password = password;
    }
}
