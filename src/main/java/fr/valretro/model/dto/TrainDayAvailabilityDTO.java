/*
 * Describes one train option in a day's availability: journey and segment sell keys, a FlightNo,
 * departure, transfer and arrival times, an equipment type and a list of PriceDayAvailabilityDTO
 * prices. The constructor assigns all nine fields in parameter order, and every field also has a
 * getter and a setter.
 */
package fr.valretro.model.dto;

import java.util.List;

public class TrainDayAvailabilityDTO {
	
	private String JourneySellKey;
    private String SegmentSellKey;
    private int FlightNo;
    /**
     * The four times are stored as long values exactly as passed. The class does no unit
     * conversion and does not check that departure, transfer and arrival come in order.
     */
    private long DepartureTime;
    /**
     * TransfertStart and TransferEnd are spelled differently, and their accessors keep the same
     * spellings, so callers must use getTransfertStart and getTransferEnd.
     */
    private long TransfertStart;
    private long TransferEnd;
    private long ArrivalTime;
    private String EquipmentType;
    private List<PriceDayAvailabilityDTO> Prices;
    
    
	public TrainDayAvailabilityDTO(String journeySellKey, String segmentSellKey, int flightNo, long departureTime,
			long transfertStart, long transferEnd, long arrivalTime, String equipmentType,
			List<PriceDayAvailabilityDTO> prices) {
		super();
		JourneySellKey = journeySellKey;
		SegmentSellKey = segmentSellKey;
		FlightNo = flightNo;
		DepartureTime = departureTime;
		TransfertStart = transfertStart;
		TransferEnd = transferEnd;
		ArrivalTime = arrivalTime;
		EquipmentType = equipmentType;
		Prices = prices;
	}
	public String getJourneySellKey() {
		return JourneySellKey;
	}
	public void setJourneySellKey(String journeySellKey) {
		JourneySellKey = journeySellKey;
	}
	public String getSegmentSellKey() {
		return SegmentSellKey;
	}
	public void setSegmentSellKey(String segmentSellKey) {
		SegmentSellKey = segmentSellKey;
	}
	public int getFlightNo() {
		return FlightNo;
	}
	public void setFlightNo(int flightNo) {
		FlightNo = flightNo;
	}
	public long getDepartureTime() {
		return DepartureTime;
	}
	public void setDepartureTime(long departureTime) {
		DepartureTime = departureTime;
	}
	public long getTransfertStart() {
		return TransfertStart;
	}
	public void setTransfertStart(long transfertStart) {
		TransfertStart = transfertStart;
	}
	public long getTransferEnd() {
		return TransferEnd;
	}
	public void setTransferEnd(long transferEnd) {
		TransferEnd = transferEnd;
	}
	public long getArrivalTime() {
		return ArrivalTime;
	}
	public void setArrivalTime(long arrivalTime) {
		ArrivalTime = arrivalTime;
	}
	public String getEquipmentType() {
		return EquipmentType;
	}
	public void setEquipmentType(String equipmentType) {
		EquipmentType = equipmentType;
	}
	/**
	 * Returns the stored list itself, so edits by the caller change this object's prices.
	 */
	public List<PriceDayAvailabilityDTO> getPrices() {
		return Prices;
	}
	public void setPrices(List<PriceDayAvailabilityDTO> prices) {
		Prices = prices;
	}
    
    
}
