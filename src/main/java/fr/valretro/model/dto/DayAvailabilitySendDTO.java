/*
 * Gathers the inputs of a day-availability request: a record locator, a list of
 * PassengerTypeSendDTO, departure and arrival station codes, selected and minimal dates as longs,
 * and round-trip and return-trip flags. It is Serializable and offers a clone that builds a fresh
 * instance from the current field values.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.List;

public class DayAvailabilitySendDTO implements Serializable {

    private String RecordLocator;
    private List<PassengerTypeSendDTO> Passengers;
    private String DepartureStationCode;
    private String ArrivalStationCode;
    private long SelectedDate;
    private long MinimalDate;
    private boolean IsRoundTrip;
    private boolean IsReturnTrip;

    /**
     * Both dates are long and both flags boolean, so selectedDate and minimalDate, or isRoundTrip
     * and isReturnTrip, can be swapped without a compile error.
     */
    public DayAvailabilitySendDTO(String recordLocator, List<PassengerTypeSendDTO> passengers, String departureStationCode, String arrivalStationCode, long selectedDate, long minimalDate, boolean isRoundTrip, boolean isReturnTrip) {
        RecordLocator = recordLocator;
        Passengers = passengers;
        DepartureStationCode = departureStationCode;
        ArrivalStationCode = arrivalStationCode;
        SelectedDate = selectedDate;
        MinimalDate = minimalDate;
        IsRoundTrip = isRoundTrip;
        IsReturnTrip = isReturnTrip;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public List<PassengerTypeSendDTO> getPassengers() {
        return Passengers;
    }

    public void setPassengers(List<PassengerTypeSendDTO> passengers) {
        Passengers = passengers;
    }

    public String getDepartureStationCode() {
        return DepartureStationCode;
    }

    public void setDepartureStationCode(String departureStationCode) {
        DepartureStationCode = departureStationCode;
    }

    public String getArrivalStationCode() {
        return ArrivalStationCode;
    }

    public void setArrivalStationCode(String arrivalStationCode) {
        ArrivalStationCode = arrivalStationCode;
    }

    public long getSelectedDate() {
        return SelectedDate;
    }

    public void setSelectedDate(long selectedDate) {
        SelectedDate = selectedDate;
    }

    public boolean isRoundTrip() {
        return IsRoundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        IsRoundTrip = roundTrip;
    }

    /**
     * Copies by calling the constructor rather than super.clone, so the class needs no Cloneable.
     * The copy is shallow: it shares the same Passengers list, so a passenger added through either
     * object's list shows in both. Changing a date or flag on the copy leaves the original
     * untouched.
     */
    @Override
    public DayAvailabilitySendDTO clone() {
        return new DayAvailabilitySendDTO(RecordLocator, Passengers, DepartureStationCode, ArrivalStationCode, SelectedDate, MinimalDate, IsRoundTrip, IsReturnTrip);
    }

    public boolean isReturnTrip() {
        return IsReturnTrip;
    }

    public void setReturnTrip(boolean returnTrip) {
        IsReturnTrip = returnTrip;
    }

    public long getMinimalDate() {
        return MinimalDate;
    }

    public void setMinimalDate(long minimalDate) {
        MinimalDate = minimalDate;
    }
}
