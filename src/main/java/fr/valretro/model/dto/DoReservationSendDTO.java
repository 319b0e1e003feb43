/*
 * Bundles the inputs of a reservation request: default Aller and Retour seat preferences, a flag
 * for SSR availability, a customer number, the passenger list and the Trajet list. The single
 * constructor sets all six fields, and setters can replace them.
 */
package fr.valretro.model.dto;

import java.util.List;

public class DoReservationSendDTO {

    private SeatPreferenceDTO DefaultAllerSeatPreference;
    private SeatPreferenceDTO DefaultRetourSeatPreference;
    private boolean IncludeSsrAvailability;
    private String NavitaireCustomerNumber;
    private List<PassengerTypeSendDTO> RawPassengers;
    private List<TrajetDoReservationDTO> Trajet;

    /**
     * The two SeatPreferenceDTO parameters share a type, so swapping the Aller and Retour defaults
     * compiles unnoticed.
     */
    public DoReservationSendDTO(SeatPreferenceDTO defaultAllerSeatPreference,
                                SeatPreferenceDTO defaultRetourSeatPreference, boolean includeSsrAvailability,
                                String navitaireCustomerNumber, List<PassengerTypeSendDTO> passengers,
                                List<TrajetDoReservationDTO> trajet) {
        DefaultAllerSeatPreference = defaultAllerSeatPreference;
        DefaultRetourSeatPreference = defaultRetourSeatPreference;
        IncludeSsrAvailability = includeSsrAvailability;
        NavitaireCustomerNumber = navitaireCustomerNumber;
        // The constructor parameter named passengers is stored as RawPassengers and read back
        // through getRawPassengers; the list is shared by reference, not copied.
        RawPassengers = passengers;
        Trajet = trajet;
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

    /**
     * The boolean field is read through isIncludeSsrAvailability, following the bean pattern for
     * booleans.
     */
    public boolean isIncludeSsrAvailability() {
        return IncludeSsrAvailability;
    }

    public void setIncludeSsrAvailability(boolean includeSsrAvailability) {
        IncludeSsrAvailability = includeSsrAvailability;
    }

    public String getNavitaireCustomerNumber() {
        return NavitaireCustomerNumber;
    }

    public void setNavitaireCustomerNumber(String navitaireCustomerNumber) {
        NavitaireCustomerNumber = navitaireCustomerNumber;
    }

    public List<PassengerTypeSendDTO> getRawPassengers() {
        return RawPassengers;
    }

    public void setRawPassengers(List<PassengerTypeSendDTO> rawPassengers) {
        RawPassengers = rawPassengers;
    }

    public List<TrajetDoReservationDTO> getTrajet() {
        return Trajet;
    }

    public void setTrajet(List<TrajetDoReservationDTO> trajet) {
        Trajet = trajet;
    }
}
