/*
 * Bundles a record locator, an amount and a customer number into one object. The constructor sets
 * all three fields, and the setters can change each one afterward.
 */
package fr.valretro.model.dto;

public class GenerateCreditShellSendDTO {
    private String RecordLocator;
    /**
     * Stored as a double, so the amount is a binary floating-point value, and a fraction such as
     * 0.1 is not held exactly.
     */
    private double Amount;
    private String NavitaireCustomerNumber;


    public GenerateCreditShellSendDTO(String recordLocator, double amount, String navitaireCustomerNumber) {
        RecordLocator = recordLocator;
        Amount = amount;
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getNavitaireCustomerNumber() {
        return NavitaireCustomerNumber;
    }

    public void setNavitaireCustomerNumber(String navitaireCustomerNumber) {
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }
}
