/*
 * Collects everything needed to order taxis for one booking: the client and phone, the booking
 * number, the journeys that cabs are attached to, and two keyed maps of cabs. Callers build the go
 * and return Trajet objects from a ReservationSearch and create Cab objects against them. They
 * register those cabs with addCab, or with addBookedCab for booked ones, and hasOrderedCabs and
 * containsBookedCabs report whether either map has entries.
 */
package fr.valretro.model.entity;

import fr.valretro.model.dto.ClientInfoDTO;
import fr.valretro.model.response.CabClient;
import fr.valretro.utility.DateUtils;

import java.io.Serializable;
import java.util.HashMap;

@SuppressWarnings("unused")
public class CabReservation implements Serializable {
    private CabClient client;

    private String phone;

    private String numDv;

    /**
     * Created with the object, so it starts empty rather than null; kept apart from bookedCabs,
     * which is filled only through addBookedCab.
     */
    private HashMap<String, Cab> cabs = new HashMap<>();

    private HashMap<String, Cab> bookedCabs = new HashMap<>();

    private Trajet goJourney;

    private Trajet returnJourney;

    private int nbPassengers;

    /**
     * Returns this so the booking number can be set in a call chain.
     */
    public CabReservation setNumDv(String numDv) {
        this.numDv = numDv;
        return this;
    }

    public CabClient getClient() {
        return client;
    }

    public String getNumDv() {
        return numDv;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller change this reservation.
     */
    public HashMap<String, Cab> getCabs() {
        return cabs;
    }

    /**
     * True when the cabs map holds at least one entry.
     */
    public boolean hasOrderedCabs() {
        return cabs != null && cabs.size() > 0;
    }

    public boolean containsBookedCabs() {
        return bookedCabs != null && bookedCabs.size() > 0;
    }

    /**
     * Add a booked cab into this reservation
     *
     * @param cabId the cab key
     * @param cab   the cab
     */
    public void addBookedCab(String cabId, Cab cab) {
        bookedCabs.put(cabId, cab);
    }

    /**
     * Add a cab into this reservation
     *
     * @param cabId the cab key
     * @param cab   the cab
     */
    public void addCab(String cabId, Cab cab) {
        // A second call with the same id overwrites the first cab, so each key holds at most one
        // cab.
        cabs.put(cabId, cab);
    }

    /**
     * Remove a cab
     *
     * @param cabId the cab key
     */
    public void removeCab(String cabId) {
        // Only the cabs map is touched; an entry with the same id in bookedCabs stays.
        cabs.remove(cabId);
    }

    /**
     * Set the client
     *
     * @param client the client
     */
    public void setClient(CabClient client) {
        this.client = client;
    }

    /**
     * Set the client
     * @param client the client
     */
    public void setClient(ClientInfoDTO client) {
        // Builds a CabClient from the DTO's first name, last name, title and email, passing null
        // as its fifth value.
        this.client = new CabClient(client.getPrenom(), client.getNom(), client.getTitle(), client.getEmail(), null);
    }

    /**
     * Set the phone
     *
     * @param phone the phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Set go journey from reservation search
     *
     * @param reservationSearch the reservation search
     */
    public void setGoJourney(ReservationSearch reservationSearch) {
        // Each call builds a fresh Trajet, so cabs created earlier with the previous journey keep
        // pointing at the old object.
        goJourney = new Trajet();
        goJourney.setCodeGareDepart(reservationSearch.getCodeStationDeparture());
        goJourney.setCodeGareArrivee(reservationSearch.getCodeStationArrival());
        goJourney.setGareDepart(reservationSearch.getStationDeparture());
        goJourney.setGareArrivee(reservationSearch.getStationArrival());
        // Search dates are French local times and are stored here as UTC timestamps.
        goJourney.setDateDepart(DateUtils.timestampLocalToUTC(reservationSearch.getDateGo(), DateUtils.TIME_ZONE_FRANCE));
        goJourney.setDateArrivee(DateUtils.timestampLocalToUTC(reservationSearch.getDateGoArrival(), DateUtils.TIME_ZONE_FRANCE));
        // The train number comes from the selected train when there is one. Otherwise, for an
        // after-sale change whose old reservation has a go leg, the train number and both dates
        // are taken from that old leg, overwriting the search dates set above. If neither holds,
        // no train number is set.
        if (reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
            goJourney.setNumeroTrain(reservationSearch.getTrainDayAvailabilitySelectedToGo().getFlightNo());
        } else if (reservationSearch.isAfterSell() && reservationSearch.getOldReservation() != null && reservationSearch.getOldReservation().getAller() != null) {
            goJourney.setNumeroTrain(reservationSearch.getOldReservation().getAller().getNumeroTrain());
            goJourney.setDateDepart(DateUtils.timestampLocalToUTC(reservationSearch.getOldReservation().getAller().getDateDepart(), DateUtils.TIME_ZONE_FRANCE));
            goJourney.setDateArrivee(DateUtils.timestampLocalToUTC(reservationSearch.getOldReservation().getAller().getDateArrivee(), DateUtils.TIME_ZONE_FRANCE));
        }
    }

    /**
     * Set return journey from reservation search
     *
     * @param reservationSearch the reservation search
     */
    public void setReturnJourney(ReservationSearch reservationSearch) {
        // Mirror of setGoJourney with stations swapped: the return leg runs from the search's
        // arrival station back to its departure station.
        returnJourney = new Trajet();
        returnJourney.setCodeGareDepart(reservationSearch.getCodeStationArrival());
        returnJourney.setCodeGareArrivee(reservationSearch.getCodeStationDeparture());
        returnJourney.setGareDepart(reservationSearch.getStationArrival());
        returnJourney.setGareArrivee(reservationSearch.getStationDeparture());
        returnJourney.setDateDepart(DateUtils.timestampLocalToUTC(reservationSearch.getDateReturn(), DateUtils.TIME_ZONE_FRANCE));
        returnJourney.setDateArrivee(DateUtils.timestampLocalToUTC(reservationSearch.getDateReturnArrival(), DateUtils.TIME_ZONE_FRANCE));
        // Same fallback as the go leg, but reading the old reservation's return leg.
        if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
            returnJourney.setNumeroTrain(reservationSearch.getTrainDayAvailabilitySelectedToReturn().getFlightNo());
        } else if (reservationSearch.isAfterSell() && reservationSearch.getOldReservation() != null && reservationSearch.getOldReservation().getRetour() != null) {
            returnJourney.setNumeroTrain(reservationSearch.getOldReservation().getRetour().getNumeroTrain());
            returnJourney.setDateDepart(DateUtils.timestampLocalToUTC(reservationSearch.getOldReservation().getRetour().getDateDepart(), DateUtils.TIME_ZONE_FRANCE));
            returnJourney.setDateArrivee(DateUtils.timestampLocalToUTC(reservationSearch.getOldReservation().getRetour().getDateArrivee(), DateUtils.TIME_ZONE_FRANCE));
        }
    }

    /**
     * Gets go journey
     *
     * @return the go journey
     */
    public Trajet getGoJourney() {
        return goJourney;
    }

    /**
     * Gets return journey
     *
     * @return the return journey
     */
    public Trajet getReturnJourney() {
        return returnJourney;
    }

    /**
     * Gets nb passengers
     *
     * @return the nb passengers
     */
    public int getNbPassengers() {
        return nbPassengers;
    }

    public HashMap<String, Cab> getBookedCabs() {
        return bookedCabs;
    }

    public void setNbPassengers(int nbPassengers) {
        this.nbPassengers = nbPassengers;
    }
}
