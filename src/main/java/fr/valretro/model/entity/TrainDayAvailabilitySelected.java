/*
 * Snapshots one chosen train from a day availability result together with the chosen price. The
 * create factory copies the sell keys, number, four times and equipment type out of a
 * TrainDayAvailabilityDTO, so later changes to that DTO do not reach this object. The price DTO is
 * kept by reference. Setters overwrite single fields without checks.
 */
package fr.valretro.model.entity;

import fr.valretro.model.dto.PriceDayAvailabilityDTO;
import fr.valretro.model.dto.TrainDayAvailabilityDTO;

import java.io.Serializable;

/**
 * Java serialization writes the price DTO along with the scalar fields, so PriceDayAvailabilityDTO
 * must itself be serializable, or writing this object throws NotSerializableException.
 */
public class TrainDayAvailabilitySelected implements Serializable{

    private String journeySellKey, segmentSellKey;
    private int flightNo;
    /**
     * The four times are plain longs copied without conversion, and nothing here checks that
     * departure, transfer start, transfer end and arrival are in order.
     */
    private long departureTime, transfertStart, transferEnd, arrivalTime;
    private String equipmentType;

    private PriceDayAvailabilityDTO priceDayAvailabilityDTOSelected;

    /**
     * flightNo is followed by departureTime, transfertStart, transferEnd and arrivalTime. Swapping
     * any of these four longs still compiles, and create passes them in field order.
     */
    public TrainDayAvailabilitySelected(String journeySellKey, String segmentSellKey, int flightNo, long departureTime, long transfertStart, long transferEnd, long arrivalTime, String equipmentType, PriceDayAvailabilityDTO priceDayAvailabilityDTOSelected) {
        this.journeySellKey = journeySellKey;
        this.segmentSellKey = segmentSellKey;
        this.flightNo = flightNo;
        this.departureTime = departureTime;
        this.transfertStart = transfertStart;
        this.transferEnd = transferEnd;
        this.arrivalTime = arrivalTime;
        this.equipmentType = equipmentType;
        this.priceDayAvailabilityDTOSelected = priceDayAvailabilityDTOSelected;
    }

    /**
     * trainDayAvailabilityDTO must be non-null; priceDayAvailabilityDTO may be null, which stores
     * no selected price.
     */
    public static TrainDayAvailabilitySelected create(TrainDayAvailabilityDTO trainDayAvailabilityDTO, PriceDayAvailabilityDTO priceDayAvailabilityDTO){
        return new TrainDayAvailabilitySelected(trainDayAvailabilityDTO.getJourneySellKey(), trainDayAvailabilityDTO.getSegmentSellKey(), trainDayAvailabilityDTO.getFlightNo(), trainDayAvailabilityDTO.getDepartureTime(), trainDayAvailabilityDTO.getTransfertStart(), trainDayAvailabilityDTO.getTransferEnd(), trainDayAvailabilityDTO.getArrivalTime(), trainDayAvailabilityDTO.getEquipmentType(), priceDayAvailabilityDTO);
    }

    public String getJourneySellKey() {
        return journeySellKey;
    }

    public void setJourneySellKey(String journeySellKey) {
        this.journeySellKey = journeySellKey;
    }

    public String getSegmentSellKey() {
        return segmentSellKey;
    }

    public void setSegmentSellKey(String segmentSellKey) {
        this.segmentSellKey = segmentSellKey;
    }

    public int getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(int flightNo) {
        this.flightNo = flightNo;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public long getTransfertStart() {
        return transfertStart;
    }

    public void setTransfertStart(long transfertStart) {
        this.transfertStart = transfertStart;
    }

    public long getTransferEnd() {
        return transferEnd;
    }

    public void setTransferEnd(long transferEnd) {
        this.transferEnd = transferEnd;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(String equipmentType) {
        this.equipmentType = equipmentType;
    }

    public PriceDayAvailabilityDTO getPriceDayAvailabilityDTOSelected() {
        return priceDayAvailabilityDTOSelected;
    }

    public void setPriceDayAvailabilityDTOSelected(PriceDayAvailabilityDTO priceDayAvailabilityDTOSelected) {
        this.priceDayAvailabilityDTOSelected = priceDayAvailabilityDTOSelected;
    }
}
