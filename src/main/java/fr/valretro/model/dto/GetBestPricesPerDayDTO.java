/*
 * Describes one route result. It holds codes, labels and types for a departure station, an arrival
 * station and an optional transfer station, plus a display label, a CO2 emission figure, an
 * end-to-end flag and a list of PriceDTO entries. Only the price list has an initial value; every
 * other field is an object type and starts null. The accessors store and return values as given,
 * and no check links the transfer fields to EndToEnd.
 */
package fr.valretro.model.dto;

import java.util.ArrayList;
import java.util.List;

public class GetBestPricesPerDayDTO {
    private String ArrivalStationCode;
    private String ArrivalStationLabel;
    private String ArrivalStationType;
    /**
     * A boxed Double, so an absent emission figure stays null instead of 0.0, and callers that
     * unbox it must check for null first.
     */
    private Double Co2Emission;
    private String DepartureStationCode;
    private String DepartureStationLabel;
    private String DepartureStationType;
    private String DisplayLabel;
    /**
     * Also boxed, so it has three states: true, false and null.
     */
    private Boolean EndToEnd;
    /**
     * The three transfer fields are independent of the departure and arrival fields, and nothing
     * here requires them to be set together or left empty together.
     */
    private String TransferStationCode;
    private String TransferStationLabel;
    private String TransferStationType;
    /**
     * Created empty, so getPrices returns an empty list before any setPrices call. setPrices
     * replaces the whole list and can store null.
     */
    private List<PriceDTO> Prices = new ArrayList<>();

    public String getArrivalStationCode() {
        return ArrivalStationCode;
    }

    public void setArrivalStationCode(String ArrivalStationCode) {
        this.ArrivalStationCode = ArrivalStationCode;
    }

    public String getArrivalStationLabel() {
        return ArrivalStationLabel;
    }

    public void setArrivalStationLabel(String ArrivalStationLabel) {
        this.ArrivalStationLabel = ArrivalStationLabel;
    }

    public String getArrivalStationType() {
        return ArrivalStationType;
    }

    public void setArrivalStationType(String ArrivalStationType) {
        this.ArrivalStationType = ArrivalStationType;
    }

    public Double getCo2Emission() {
        return Co2Emission;
    }

    public void setCo2Emission(Double Co2Emission) {
        this.Co2Emission = Co2Emission;
    }

    public String getDepartureStationCode() {
        return DepartureStationCode;
    }

    public void setDepartureStationCode(String DepartureStationCode) {
        this.DepartureStationCode = DepartureStationCode;
    }

    public String getDepartureStationLabel() {
        return DepartureStationLabel;
    }

    public void setDepartureStationLabel(String DepartureStationLabel) {
        this.DepartureStationLabel = DepartureStationLabel;
    }

    public String getDepartureStationType() {
        return DepartureStationType;
    }

    public void setDepartureStationType(String DepartureStationType) {
        this.DepartureStationType = DepartureStationType;
    }

    public String getDisplayLabel() {
        return DisplayLabel;
    }

    public void setDisplayLabel(String DisplayLabel) {
        this.DisplayLabel = DisplayLabel;
    }

    public Boolean getEndToEnd() {
        return EndToEnd;
    }

    public void setEndToEnd(Boolean EndToEnd) {
        this.EndToEnd = EndToEnd;
    }

    /**
     * Returns the stored list itself, so changes made through the result show up in this object.
     */
    public List<PriceDTO> getPrices() {
        return Prices;
    }

    public void setPrices(List<PriceDTO> Prices) {
        this.Prices = Prices;
    }

    public String getTransferStationCode() {
        return TransferStationCode;
    }

    public void setTransferStationCode(String TransferStationCode) {
        this.TransferStationCode = TransferStationCode;
    }

    public String getTransferStationLabel() {
        return TransferStationLabel;
    }

    public void setTransferStationLabel(String TransferStationLabel) {
        this.TransferStationLabel = TransferStationLabel;
    }

    public String getTransferStationType() {
        return TransferStationType;
    }

    public void setTransferStationType(String TransferStationType) {
        this.TransferStationType = TransferStationType;
    }
}
