/*
 * Bundles what is sent to modify a reservation: the Navitaire customer number, record locator,
 * passenger count, two flags, an Aller and a Retour traject, a default seat preference for each,
 * and an SSR sell list. The single constructor assigns every field, and there is no no-argument
 * constructor. Objects are stored by reference exactly as passed. No argument is checked, so null
 * trajects or preferences are accepted. Because the class implements Serializable, Java
 * serialization of an instance also requires every nested object reached at runtime to be
 * serializable.
 */
package fr.valretro.model.dto;

import java.io.Serializable;

public class ModifyReservationSendDTO implements Serializable {

    private boolean IncludeSsrAvailability;
    private String NavitaireCustomerNumber;
    /**
     * Stored independently of the trajects; nothing here checks this count against the passengers
     * those trajects contain.
     */
    private int PassengerCount;
    private boolean ModifiedBooking;

    private TrajetDoReservationDTO AllerTrajet;
    private TrajetDoReservationDTO RetourTrajet;
    private String RecordLocator;
    private SeatPreferenceDTO DefaultAllerSeatPreference;
    private SeatPreferenceDTO DefaultRetourSeatPreference;
    private SellServicesSendDTO SSRSellList;

    /**
     * Parameters run NavitaireCustomerNumber, PassengerCount, RecordLocator, ModifiedBooking, then
     * the SSR availability flag, then the Aller and Retour trajects, the Aller and Retour seat
     * preferences and the SSR sell list. Adjacent arguments of the same type can be swapped
     * without a compile error: the two booleans, the two trajects and the two seat preferences.
     * Positional calls must therefore be checked against this order.
     */
    public ModifyReservationSendDTO(String NavitaireCustomerNumber, int PassengerCount, String RecordLocator, boolean ModifiedBooking,
                                    boolean IncludeSsrAvailibility, TrajetDoReservationDTO AllerTrajet, TrajetDoReservationDTO RetourTrajet,
                                    SeatPreferenceDTO DefaultAllerSeatPreference, SeatPreferenceDTO DefaultRetourSeatPreference,
                                    SellServicesSendDTO SSRSellList) {
        this.NavitaireCustomerNumber = NavitaireCustomerNumber;
        this.PassengerCount = PassengerCount;
        this.RecordLocator = RecordLocator;
        this.ModifiedBooking = ModifiedBooking;
        this.IncludeSsrAvailability = IncludeSsrAvailibility;
        this.AllerTrajet = AllerTrajet;
        this.RetourTrajet = RetourTrajet;
        this.DefaultAllerSeatPreference = DefaultAllerSeatPreference;
        this.DefaultRetourSeatPreference = DefaultRetourSeatPreference;
        this.SSRSellList = SSRSellList;
    }

    public String getNavitaireCustomerNumber() {
        return NavitaireCustomerNumber;
    }

    public void setNavitaireCustomerNumber(String navitaireCustomerNumber) {
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }

    public int getPassengerCount() {
        return PassengerCount;
    }

    public void setPassengerCount(int passengerCount) {
        PassengerCount = passengerCount;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public boolean isModifiedBooking() {
        return ModifiedBooking;
    }

    public void setModifiedBooking(boolean modifiedBooking) {
        ModifiedBooking = modifiedBooking;
    }

    public boolean isIncludeSsrAvailability() {
        return IncludeSsrAvailability;
    }

    public void setIncludeSsrAvailability(boolean includeSsrAvailibility) {
        IncludeSsrAvailability = includeSsrAvailibility;
    }

    public TrajetDoReservationDTO getAllerTrajet() {
        return AllerTrajet;
    }

    public void setAllerTrajet(TrajetDoReservationDTO allerTrajet) {
        AllerTrajet = allerTrajet;
    }

    public TrajetDoReservationDTO getRetourTrajet() {
        return RetourTrajet;
    }

    public void setRetourTrajet(TrajetDoReservationDTO retourTrajet) {
        RetourTrajet = retourTrajet;
    }

    public SeatPreferenceDTO getDefaultAllerSeatPreference() {
        return DefaultAllerSeatPreference;
    }

    public void setDefaultAllerSeatPreference(SeatPreferenceDTO defaultAllerSeatPreference) {
        DefaultAllerSeatPreference = defaultAllerSeatPreference;
    }

    public SeatPreferenceDTO getDefaultRetourSeatPreference() {
        return DefaultRetourSeatPreference;
    }

    public void setDefaultRetourSeatPreference(SeatPreferenceDTO defaultRetourSeatPreference) {
        DefaultRetourSeatPreference = defaultRetourSeatPreference;
    }

    public SellServicesSendDTO getSSRSellList() {
        return SSRSellList;
    }

    public void setSSRSellList(SellServicesSendDTO SSRSellList) {
        this.SSRSellList = SSRSellList;
    }
}
