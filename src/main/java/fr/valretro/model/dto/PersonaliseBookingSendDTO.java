/*
 * Sends one associated e-mail address, a record locator and the list of per-passenger
 * InfoPassageSendDTO entries for a booking, all supplied through the constructor.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonaliseBookingSendDTO implements Serializable {

    private String EmailAssocie;
    /**
     * The constructor always replaces this initializer's empty list with its argument, so passing
     * null leaves the field null. The list is kept and returned by reference, so later changes
     * made through the caller's reference show up here.
     */
    private List<InfoPassageSendDTO> InfoPassages = new ArrayList<>();
    private String RecordLocator;

    public PersonaliseBookingSendDTO(String EmailAssocie, List<InfoPassageSendDTO> InfoPassages, String RecordLocator) {
        this.EmailAssocie = EmailAssocie;
        this.InfoPassages = InfoPassages;
        this.RecordLocator = RecordLocator;
    }

    public String getEmailAssocie() {
        return EmailAssocie;
    }

    public void setEmailAssocie(String EmailAssocie) {
        this.EmailAssocie = EmailAssocie;
    }

    public List<InfoPassageSendDTO> getInfoPassages() {
        return InfoPassages;
    }

    public void setInfoPassages(List<InfoPassageSendDTO> InfoPassages) {
        this.InfoPassages = InfoPassages;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String RecordLocator) {
        this.RecordLocator = RecordLocator;
    }

}
