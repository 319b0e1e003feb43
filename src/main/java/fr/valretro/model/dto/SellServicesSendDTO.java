/*
 * Gathers what is sent to sell services on a booking: a record locator, a customer number and two
 * lists of ServiceToSellDTO, one under the Aller name and one under the Retour name. All four
 * values come from the single constructor and can be replaced through setters.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The class is Serializable, so the concrete lists passed in must themselves be serializable for
 * the whole object to serialize. Their element type, ServiceToSellDTO, implements Serializable.
 */
public class SellServicesSendDTO implements Serializable {
	private String RecordLocator;
	private String NavitaireCustomerNumber;
	private List<ServiceToSellDTO> AllerServiceList;
	private List<ServiceToSellDTO> RetourServiceList;
	
	

	public SellServicesSendDTO(String recordLocator, String navitaireCustomerNumber, List<ServiceToSellDTO> allerServiceList, List<ServiceToSellDTO> retourServiceList) {
		RecordLocator = recordLocator;
		NavitaireCustomerNumber = navitaireCustomerNumber;
		AllerServiceList = allerServiceList;
		RetourServiceList = retourServiceList;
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

	public List<ServiceToSellDTO> getAllerServiceList() {
		return AllerServiceList;
	}

	public void setAllerServiceList(List<ServiceToSellDTO> allerServiceList) {
		AllerServiceList = allerServiceList;
	}

	public List<ServiceToSellDTO> getRetourServiceList() {
		return RetourServiceList;
	}

	public void setRetourServiceList(List<ServiceToSellDTO> retourServiceList) {
		RetourServiceList = retourServiceList;
	}
	

}
