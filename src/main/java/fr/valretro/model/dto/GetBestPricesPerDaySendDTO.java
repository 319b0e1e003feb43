/*
 * Packs the parameters of a query: departure and arrival station codes, a minimal and a selected
 * date as Long values, a page number, a passenger list, a record locator and two trip-direction
 * flags. The constructor sets all nine fields, and any of them can be changed later through its
 * setter. Because the class implements Serializable, Java serialization of an instance also needs
 * the list and its elements to be serializable.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetBestPricesPerDaySendDTO implements Serializable {

    private String ArrivalStationCode;
    private String DepartureStationCode;
    private Long MinimalDate;
    private Integer PageNumber;
    /**
     * The field initialiser runs before the constructor body, which then overwrites it with the
     * passengers argument, so passing null leaves Passengers null.
     */
    private List<PassengerTypeSendDTO> Passengers = new ArrayList<>();
    private String RecordLocator;
    private Long SelectedDate;
    /**
     * Primitive booleans, so both flags default to false and can never be null, unlike the boxed
     * date and page fields.
     */
    private boolean IsReturnTrip;
    private boolean IsRoundTrip;

    public GetBestPricesPerDaySendDTO(String arrivalStationCode, String departureStationCode, Long minimalDate, Integer pageNumber,
                                      List<PassengerTypeSendDTO> passengers, String recordLocator, Long selectedDate,
                                      boolean isReturnTrip, boolean isRoundTrip) {
        ArrivalStationCode = arrivalStationCode;
        DepartureStationCode = departureStationCode;
        MinimalDate = minimalDate;
        PageNumber = pageNumber;
        Passengers = passengers;
        RecordLocator = recordLocator;
        SelectedDate = selectedDate;
        IsReturnTrip = isReturnTrip;
        IsRoundTrip = isRoundTrip;
    }

    public String getArrivalStationCode() {
        return ArrivalStationCode;
    }

    public void setArrivalStationCode(String ArrivalStationCode) {
        this.ArrivalStationCode = ArrivalStationCode;
    }

    public String getDepartureStationCode() {
        return DepartureStationCode;
    }

    public void setDepartureStationCode(String DepartureStationCode) {
        this.DepartureStationCode = DepartureStationCode;
    }

    public Long getMinimalDate() {
        return MinimalDate;
    }

    public void setMinimalDate(Long MinimalDate) {
        this.MinimalDate = MinimalDate;
    }

    public Integer getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(Integer PageNumber) {
        this.PageNumber = PageNumber;
    }

    public List<PassengerTypeSendDTO> getPassengers() {
        return Passengers;
    }

    public void setPassengers(List<PassengerTypeSendDTO> Passengers) {
        this.Passengers = Passengers;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String RecordLocator) {
        this.RecordLocator = RecordLocator;
    }

    public Long getSelectedDate() {
        return SelectedDate;
    }

    public void setSelectedDate(Long SelectedDate) {
        this.SelectedDate = SelectedDate;
    }

    /**
     * The accessor names keep the is prefix in front of ReturnTrip and RoundTrip, so bean-style
     * tools see properties named returnTrip and roundTrip.
     */
    public boolean isReturnTrip() {
        return IsReturnTrip;
    }

    public void setReturnTrip(boolean isReturnTrip) {
        IsReturnTrip = isReturnTrip;
    }

    public boolean isRoundTrip() {
        return IsRoundTrip;
    }

    public void setRoundTrip(boolean isRoundTrip) {
        IsRoundTrip = isRoundTrip;
    }
}
