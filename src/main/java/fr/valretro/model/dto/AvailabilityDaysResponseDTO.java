/*
 * Holds one availability response: route data (cache id, end-to-end flag, CO2 figure, label, and
 * code, label and type for the departure, arrival and transfer stations) plus a list of per-day
 * JourneeDTO entries. The helper methods flatten this into DayAvailabilityDTO objects, each
 * getting all the route fields plus one journey date and its trains. getDayAvailabilityDTOs walks
 * the journey list in order, while the single-date overload finds its trains through getTrains. No
 * constructor is declared, so fields start at Java defaults (0, false, null) until set.
 */
package fr.valretro.model.dto;

import java.util.LinkedList;
import java.util.List;

public class AvailabilityDaysResponseDTO
{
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

	private String TransferStationCode;
	private String TransferStationLabel;
	private int TransferStationType;

	/**
	 * May stay null; each helper that reads it checks for null first.
	 */
	private List<JourneeDTO> Journees;

	public int getCacheID() {
		return CacheID;
	}

	public void setCacheID(int cacheID) {
		CacheID = cacheID;
	}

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

	public List<JourneeDTO> getJournees() {
		return Journees;
	}

	public void setJournees(List<JourneeDTO> journees) {
		Journees = journees;
	}

    /**
     * Linear search for the first journee whose date equals journeyDate exactly (long equality, no
     * day rounding), so if two entries share a date the earlier one wins. Example: dates [100,
     * 200] with journeyDate 200 returns the second entry's trains.
     */
    public List<TrainDayAvailabilityDTO> getTrains(final long journeyDate) {
        if (Journees != null)
            for (JourneeDTO journee :  Journees)
                if (journee.getJourneyDate() == journeyDate)
                    return journee.getTrains();
        // Returns null both when Journees is null and when no date matches, so callers cannot tell
        // these two cases apart.
        return null;
    }

    /**
     * Passes the route fields plus whatever getTrains finds to DayAvailabilityDTO. When the date
     * is absent the trains argument is null, but the object is still built and returned.
     */
    public DayAvailabilityDTO getDayAvailabilityDTO(final long journeyDate) {
        DayAvailabilityDTO dayAvailability = new DayAvailabilityDTO(
                CacheID, EndToEnd, Co2Emission, DisplayLabel,
                DepartureStationCode, DepartureStationLabel, DepartureStationType,
                ArrivalStationCode, ArrivalStationLabel, ArrivalStationType,
                TransferStationCode, TransferStationLabel, TransferStationType,
                journeyDate, getTrains(journeyDate));

        return dayAvailability;
    }

    /**
     * Passes the same route fields, but with trains supplied by the caller, which skips the
     * search. getDayAvailabilityDTOs uses this overload because it already holds each journee's
     * trains.
     */
    public DayAvailabilityDTO getDayAvailabilityDTO(final long journeyDate, final List<TrainDayAvailabilityDTO> trains) {
        DayAvailabilityDTO dayAvailability = new DayAvailabilityDTO(
                CacheID, EndToEnd, Co2Emission, DisplayLabel,
                DepartureStationCode, DepartureStationLabel, DepartureStationType,
                ArrivalStationCode, ArrivalStationLabel, ArrivalStationType,
                TransferStationCode, TransferStationLabel, TransferStationType,
                journeyDate, trains);

        return dayAvailability;
    }

    public List<DayAvailabilityDTO> getDayAvailabilityDTOs() {
        // Stays null when Journees is null, so the result is then null rather than an empty list;
        // an empty Journees gives an empty list.
        List<DayAvailabilityDTO> dayAvailabilityDTOs = null;
        if (Journees != null) {
            dayAvailabilityDTOs = new LinkedList<>();
            for (JourneeDTO journee : Journees) {
                // Adds one day object per journee, in list order. Duplicate dates give duplicate
                // entries here, whereas getTrains only ever finds the first.
                dayAvailabilityDTOs.add(getDayAvailabilityDTO(journee.getJourneyDate(), journee.getTrains()));
            }
        }
        return dayAvailabilityDTOs;
    }
}
