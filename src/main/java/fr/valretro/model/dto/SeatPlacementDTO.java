/*
 * Describes where one passenger should sit: passenger ID and number, passenger type, a seat
 * preference, deck level, seat number, voiture number and travel class. Four constructors fill
 * different subsets of these fields, and the Billet constructor maps a Billet entity into the
 * six-field form, turning its ambiance and window values into a SeatPreferenceDTO. The class is
 * Serializable, and SeatPreference, its only field that is neither primitive nor String, has a
 * type that also implements Serializable.
 */
package fr.valretro.model.dto;

import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.model.entity.Billet;

import java.io.Serializable;

public class SeatPlacementDTO implements Serializable {

	private long PassengerID;
	private int PassengerNumber;
	private String PassengerType;
	private SeatPreferenceDTO SeatPreference;
	private int DeckLevel;
	private int SeatNumber;
	private int VoitureNumber;
	private int TravelClass;

	/**
	 * Sets PassengerID but not TravelClass, so TravelClass stays 0 with this constructor.
	 */
	public SeatPlacementDTO(long passengerID, int passengerNumber, String passengerType,
			SeatPreferenceDTO seatPreference, int deckLevel, int seatNumber, int voitureNumber) {
		PassengerID = passengerID;
		PassengerNumber = passengerNumber;
		PassengerType = passengerType;
		SeatPreference = seatPreference;
		DeckLevel = deckLevel;
		SeatNumber = seatNumber;
		VoitureNumber = voitureNumber;
	}

	/**
	 * Leaves both PassengerID and TravelClass at 0.
	 */
	public SeatPlacementDTO(int passengerNumber, String passengerType, SeatPreferenceDTO seatPreference, int deckLevel,
			int seatNumber, int voitureNumber) {
		PassengerNumber = passengerNumber;
		PassengerType = passengerType;
		SeatPreference = seatPreference;
		DeckLevel = deckLevel;
		SeatNumber = seatNumber;
		VoitureNumber = voitureNumber;
	}

	/**
	 * Same as the six-argument form plus TravelClass; PassengerID still stays 0.
	 */
	public SeatPlacementDTO(int passengerNumber, String passengerType, SeatPreferenceDTO seatPreference, int deckLevel,
			int seatNumber, int voitureNumber, int travelClass) {
		PassengerNumber = passengerNumber;
		PassengerType = passengerType;
		SeatPreference = seatPreference;
		DeckLevel = deckLevel;
		SeatNumber = seatNumber;
		VoitureNumber = voitureNumber;
		TravelClass = travelClass;
	}

	/**
	 * Delegates to the six-argument constructor, so PassengerID and TravelClass end up 0.
	 * getNumeroPassager supplies the passenger number. The Billet's ambiance goes through
	 * EnumAmbianceProperty.getByValue, and that result's getValue becomes the ambiance tag, while
	 * getWindows supplies the window tag. getPassengerType, getDeckLevel, getPlace and getVoiture
	 * fill the remaining fields in that order.
	 */
	public SeatPlacementDTO(Billet billet) {
		this(billet.getNumeroPassager(), billet.getPassengerType(),
				new SeatPreferenceDTO(EnumAmbianceProperty.getByValue(billet.getAmbiance()).getValue(),
						billet.getWindows()),
				billet.getDeckLevel(), billet.getPlace(), billet.getVoiture());

	}

	public long getPassengerID() {
		return PassengerID;
	}

	public void setPassengerID(long passengerID) {
		PassengerID = passengerID;
	}

	public int getPassengerNumber() {
		return PassengerNumber;
	}

	public void setPassengerNumber(int passengerNumber) {
		PassengerNumber = passengerNumber;
	}

	public String getPassengerType() {
		return PassengerType;
	}

	public void setPassengerType(String passengerType) {
		PassengerType = passengerType;
	}

	public SeatPreferenceDTO getSeatPreference() {
		return SeatPreference;
	}

	public void setSeatPreference(SeatPreferenceDTO seatPreference) {
		SeatPreference = seatPreference;
	}

	public int getDeckLevel() {
		return DeckLevel;
	}

	public void setDeckLevel(int deckLevel) {
		DeckLevel = deckLevel;
	}

	public int getSeatNumber() {
		return SeatNumber;
	}

	public void setSeatNumber(int seatNumber) {
		SeatNumber = seatNumber;
	}

	public int getVoitureNumber() {
		return VoitureNumber;
	}

	public void setVoitureNumber(int voitureNumber) {
		VoitureNumber = voitureNumber;
	}

	public int getTravelClass() {
		return TravelClass;
	}

	public void setTravelClass(int travelClass) {
		TravelClass = travelClass;
	}

}
