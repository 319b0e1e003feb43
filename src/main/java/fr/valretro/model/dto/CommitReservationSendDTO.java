/*
 * Holds a record locator, a customer number and a mail flag; the only constructor takes the two
 * strings and sets the flag itself.
 */
package fr.valretro.model.dto;

public class CommitReservationSendDTO {

    private String RecordLocator;
    private String NavitaireCustomerNumber;
    private boolean SendMail;

    /*--------------------- constructors ---------------------*/

    public CommitReservationSendDTO(String recordLocator, String navitaireCustomerNumber) {
        RecordLocator = recordLocator;
        NavitaireCustomerNumber = navitaireCustomerNumber;
        // SendMail starts as true here; since the field is private, setSendMail is the only way to
        // turn it off after construction.
        SendMail = true;
    }

    /*--------------------- setters/getters ---------------------*/

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public String getNavitaireCustomerNumber() {
        return NavitaireCustomerNumber;
    }

    public void setNavitaireCustomerNumber(String navitaireCustomerNumber) {
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }

    public void setSendMail(boolean sendMail) {
        SendMail = sendMail;
    }
}
