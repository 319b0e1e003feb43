/*
 * Records a seat request for one passenger: the passenger number, a SeatPreferenceDTO, and the
 * requested seat and car numbers. All the ints are primitives, so an absent request reads as 0.
 * Every value is given through the single constructor.
 */
package fr.valretro.model.dto;

public class ManualSeatPreferenceDTO {

    private SeatPreferenceDTO SeatPreference;
    private int PassengerNumber;
    private int SeatNumberRequested;
    private int VoitureNumberRequested;

    /**
     * Parameters run PassengerNumber, SeatPreference, SeatNumberRequested, VoitureNumberRequested,
     * an order that differs from the field declarations. The last two are both int, so swapping
     * the seat and car numbers compiles and produces a wrong request.
     */
    public ManualSeatPreferenceDTO(int PassengerNumber, SeatPreferenceDTO SeatPreference, int SeatNumberRequested, int VoitureNumberRequested) {
        this.PassengerNumber = PassengerNumber;
        this.SeatPreference = SeatPreference;
        this.SeatNumberRequested = SeatNumberRequested;
        this.VoitureNumberRequested = VoitureNumberRequested;
    }

    public int getPassengerNumber() {
        return PassengerNumber;
    }

    public void setPassengerNumber(int passengerNumber) {
        PassengerNumber = passengerNumber;
    }

    public SeatPreferenceDTO getSeatPreference() {
        return SeatPreference;
    }

    public void setSeatPreference(SeatPreferenceDTO seatPreference) {
        SeatPreference = seatPreference;
    }

    public int getSeatNumberRequested() {
        return SeatNumberRequested;
    }

    public void setSeatNumberRequested(int seatNumberRequested) {
        SeatNumberRequested = seatNumberRequested;
    }

    public int getVoitureNumberRequested() {
        return VoitureNumberRequested;
    }

    public void setVoitureNumberRequested(int voitureNumberRequested) {
        VoitureNumberRequested = voitureNumberRequested;
    }
}
