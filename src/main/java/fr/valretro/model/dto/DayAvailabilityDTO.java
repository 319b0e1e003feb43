/*
 * Groups one day's availability result: a cache id, an end-to-end flag, a CO2 figure, a display
 * label, three station groups (departure, arrival, transfer) each with code, label and integer
 * type, a journey date as a long, and a list of TrainDayAvailabilityDTO. The only constructor sets
 * all fifteen fields at once. Every field also has a getter and setter, so an instance can be
 * changed after creation.
 */
package fr.valretro.model.dto;

import java.util.List;

public class DayAvailabilityDTO {

    /**
     * The accessors are named getCacheID and setCacheID, so bean introspection derives the
     * property name cacheID from them.
     */
    private int CacheID;
    private boolean EndToEnd;
    private double Co2Emission;
    private String DisplayLabel;
    private String DepartureStationCode;
    private String DepartureStationLabel;
    private int DepartureStationType;
    private String ArrivalStationCode;
    private String ArrivalStationLabel;
    private int ArrivalStationType;
    /**
     * The constructor applies no defaults, so the transfer code, label and type hold exactly what
     * the caller passes, including null for the strings.
     */
    private String TransferStationCode;
    private String TransferStationLabel;
    private int TransferStationType;
    private long JourneyDate;
    private List<TrainDayAvailabilityDTO> Trains;

    /**
     * Parameters follow the field order, and many neighbours share a type: three String, String,
     * int station groups and two adjacent Strings between them. Swapping two of them still
     * compiles and silently stores values in the wrong fields. For example, passing
     * arrivalStationCode where departureStationCode belongs yields a DTO whose
     * getDepartureStationCode returns the arrival code.
     */
    public DayAvailabilityDTO(int cacheID, boolean endToEnd, double co2Emission, String displayLabel, String departureStationCode, String departureStationLabel, int departureStationType, String arrivalStationCode, String arrivalStationLabel, int arrivalStationType, String transferStationCode, String transferStationLabel, int transferStationType, long journeyDate, List<TrainDayAvailabilityDTO> trains) {
        CacheID = cacheID;
        EndToEnd = endToEnd;
        Co2Emission = co2Emission;
        DisplayLabel = displayLabel;
        DepartureStationCode = departureStationCode;
        DepartureStationLabel = departureStationLabel;
        DepartureStationType = departureStationType;
        ArrivalStationCode = arrivalStationCode;
        ArrivalStationLabel = arrivalStationLabel;
        ArrivalStationType = arrivalStationType;
        TransferStationCode = transferStationCode;
        TransferStationLabel = transferStationLabel;
        TransferStationType = transferStationType;
        JourneyDate = journeyDate;
        // Trains is stored by reference rather than copied, so the caller and this DTO share one
        // list.
        Trains = trains;
    }

    public int getCacheID() {
        return CacheID;
    }

    public void setCacheID(int cacheID) {
        CacheID = cacheID;
    }

    /**
     * The boolean field EndToEnd is read through isEndToEnd, following the bean pattern for
     * boolean properties.
     */
    public boolean isEndToEnd() {
        return EndToEnd;
    }

    public void setEndToEnd(boolean endToEnd) {
        EndToEnd = endToEnd;
    }

    public double getCo2Emission() {
        return Co2Emission;
    }

    public void setCo2Emission(double co2Emission) {
        Co2Emission = co2Emission;
    }

    public String getDisplayLabel() {
        return DisplayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        DisplayLabel = displayLabel;
    }

    public String getDepartureStationCode() {
        return DepartureStationCode;
    }

    public void setDepartureStationCode(String departureStationCode) {
        DepartureStationCode = departureStationCode;
    }

    public String getDepartureStationLabel() {
        return DepartureStationLabel;
    }

    public void setDepartureStationLabel(String departureStationLabel) {
        DepartureStationLabel = departureStationLabel;
    }

    public int getDepartureStationType() {
        return DepartureStationType;
    }

    public void setDepartureStationType(int departureStationType) {
        DepartureStationType = departureStationType;
    }

    public String getArrivalStationCode() {
        return ArrivalStationCode;
    }

    public void setArrivalStationCode(String arrivalStationCode) {
        ArrivalStationCode = arrivalStationCode;
    }

    public String getArrivalStationLabel() {
        return ArrivalStationLabel;
    }

    public void setArrivalStationLabel(String arrivalStationLabel) {
        ArrivalStationLabel = arrivalStationLabel;
    }

    public int getArrivalStationType() {
        return ArrivalStationType;
    }

    public void setArrivalStationType(int arrivalStationType) {
        ArrivalStationType = arrivalStationType;
    }

    public String getTransferStationCode() {
        return TransferStationCode;
    }

    public void setTransferStationCode(String transferStationCode) {
        TransferStationCode = transferStationCode;
    }

    public String getTransferStationLabel() {
        return TransferStationLabel;
    }

    public void setTransferStationLabel(String transferStationLabel) {
        TransferStationLabel = transferStationLabel;
    }

    public int getTransferStationType() {
        return TransferStationType;
    }

    public void setTransferStationType(int transferStationType) {
        TransferStationType = transferStationType;
    }

    public long getJourneyDate() {
        return JourneyDate;
    }

    public void setJourneyDate(long journeyDate) {
        JourneyDate = journeyDate;
    }

    public List<TrainDayAvailabilityDTO> getTrains() {
        return Trains;
    }

    public void setTrains(List<TrainDayAvailabilityDTO> trains) {
        Trains = trains;
    }
}
