/*
 * Mutable holder grouping a record locator, a customer number, one booking contact info object, a
 * remove-passenger-infos flag and a list of passenger entries. One constructor sets all five, and
 * setters replace them one by one without checks.
 */
package fr.valretro.model.dto;

import java.util.List;

public class AddContactInfosSendDTO {

	private String RecordLocator;
	
	private String NavitaireCustomerNumber;
	
	private  BookingContactInfoDTO BookingContactInfo;
	
	/**
	 * A primitive boolean that the constructor always sets, so it is never null; false is a real
	 * value here, not an absent one.
	 */
	private boolean RemovePassengerInfos;
	
	private List<PassengersAddContactInfosSendDTO> Passengers;

	public AddContactInfosSendDTO(String recordLocator,
			String navitaireCustomerNumber,
			BookingContactInfoDTO bookingContactInfo,
			boolean removePassengerInfos,
			List<PassengersAddContactInfosSendDTO> passengers) {
		super();
		RecordLocator = recordLocator;
		NavitaireCustomerNumber = navitaireCustomerNumber;
		BookingContactInfo = bookingContactInfo;
		RemovePassengerInfos = removePassengerInfos;
		// The list is stored by reference, not copied, so later changes the caller makes to it
		// show through getPassengers.
		Passengers = passengers;
	}

	public String getRecordLocator() {
		return RecordLocator;
	}

	public void setRecordLocator(String recordLocator) {
		RecordLocator = recordLocator;
	}

	public String getNavitaireCustomerNumber() {
		return NavitaireCustomerNumber;
	}

	public void setNavitaireCustomerNumber(String navitaireCustomerNumber) {
		NavitaireCustomerNumber = navitaireCustomerNumber;
	}

	public BookingContactInfoDTO getBookingContactInfo() {
		return BookingContactInfo;
	}

	public void setBookingContactInfo(BookingContactInfoDTO bookingContactInfo) {
		BookingContactInfo = bookingContactInfo;
	}

	public boolean isRemovePassengerInfos() {
		return RemovePassengerInfos;
	}

	public void setRemovePassengerInfos(boolean removePassengerInfos) {
		RemovePassengerInfos = removePassengerInfos;
	}

	public List<PassengersAddContactInfosSendDTO> getPassengers() {
		return Passengers;
	}

	public void setPassengers(List<PassengersAddContactInfosSendDTO> passengers) {
		Passengers = passengers;
	}
}
