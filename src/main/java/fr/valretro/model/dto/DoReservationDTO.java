/*
 * Holds a reservation step's data: passenger count, record locator, reservation cache id, Aller
 * and Retour seat placement lists, a booking sum, the Trajet list and Go and Return soldable SSR
 * lists. The constructor fills seven of the nine fields. The two SSR lists start null and are set
 * only through their setters.
 */
package fr.valretro.model.dto;

import java.util.List;

public class DoReservationDTO {

    private int PassengerCount;
    private String RecordLocator;
    private int ReservationCacheId;
    private List<SeatPlacementDTO> AllerSeatPlacement;
    private List<SeatPlacementDTO> RetourSeatPlacement;
    private BookingSumDTO BookingSum;
    private List<TrajetDoReservationDTO> Trajet;
    private List<SoldableSSRDTO> GoSoldableSSRs;
    private List<SoldableSSRDTO> ReturnSoldableSSRs;

    /**
     * The parameter names are plural while the fields are singular. Both placement parameters are
     * List<SeatPlacementDTO>, so passing them in the wrong order compiles and swaps the Aller and
     * Retour placements.
     */
    public DoReservationDTO(int passengerCount, String recordLocator, int reservationCacheId,
                            List<SeatPlacementDTO> allerSeatPlacements, List<SeatPlacementDTO> retourSeatPlacements,
                            BookingSumDTO bookingSum, List<TrajetDoReservationDTO> trajet) {
        PassengerCount = passengerCount;
        RecordLocator = recordLocator;
        ReservationCacheId = reservationCacheId;
        // The lists and the BookingSumDTO are kept by reference, so changing the caller's list
        // after construction changes what the getters return.
        AllerSeatPlacement = allerSeatPlacements;
        RetourSeatPlacement = retourSeatPlacements;
        BookingSum = bookingSum;
        Trajet = trajet;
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

    public int getReservationCacheId() {
        return ReservationCacheId;
    }

    public void setReservationCacheId(int reservationCacheId) {
        ReservationCacheId = reservationCacheId;
    }

    public List<SeatPlacementDTO> getAllerSeatPlacement() {
        return AllerSeatPlacement;
    }

    public void setAllerSeatPlacement(List<SeatPlacementDTO> allerSeatPlacement) {
        AllerSeatPlacement = allerSeatPlacement;
    }

    public List<SeatPlacementDTO> getRetourSeatPlacement() {
        return RetourSeatPlacement;
    }

    public void setRetourSeatPlacement(List<SeatPlacementDTO> retourSeatPlacement) {
        RetourSeatPlacement = retourSeatPlacement;
    }

    public BookingSumDTO getBookingSum() {
        return BookingSum;
    }

    public void setBookingSum(BookingSumDTO bookingSum) {
        BookingSum = bookingSum;
    }

    public List<TrajetDoReservationDTO> getTrajet() {
        return Trajet;
    }

    public void setTrajet(List<TrajetDoReservationDTO> trajet) {
        Trajet = trajet;
    }

    /**
     * Returns null until setGoSoldableSSRs is called, because the constructor never assigns this
     * field; the same holds for getReturnSoldableSSRs.
     */
    public List<SoldableSSRDTO> getGoSoldableSSRs() {
        return GoSoldableSSRs;
    }

    public void setGoSoldableSSRs(List<SoldableSSRDTO> goSoldableSSRs) {
        GoSoldableSSRs = goSoldableSSRs;
    }

    public List<SoldableSSRDTO> getReturnSoldableSSRs() {
        return ReturnSoldableSSRs;
    }

    public void setReturnSoldableSSRs(List<SoldableSSRDTO> returnSoldableSSRs) {
        ReturnSoldableSSRs = returnSoldableSSRs;
    }
}
