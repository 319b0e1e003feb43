/*
 * Mutable holder of booking data: a DV number, an associated email, created and obsolete dates as
 * long values, client info and a list of EmbarquementTrajetDTO entries. No constructor is
 * declared, so each field starts at its Java default (null or 0) until its setter is called.
 */
package fr.valretro.model.dto;

import java.util.List;

public class BookingBilletDTO {

	private String NumeroDV;
	
	private String EmailAssocie;
	
	/**
	 * Both dates are primitive longs, so an unset date reads as 0, never null.
	 */
	private long DateCreated;
	
	private long DateObselete;
	
	private ClientInfoDTO ClientInfo;
	
	private List<EmbarquementTrajetDTO> EmbarquementTrajet;

	public String getNumeroDV() {
		return NumeroDV;
	}

	public void setNumeroDV(String numeroDV) {
		NumeroDV = numeroDV;
	}

	public String getEmailAssocie() {
		return EmailAssocie;
	}

	public void setEmailAssocie(String emailAssocie) {
		EmailAssocie = emailAssocie;
	}

	public long getDateCreated() {
		return DateCreated;
	}

	public void setDateCreated(long dateCreated) {
		DateCreated = dateCreated;
	}

	public long getDateObselete() {
		return DateObselete;
	}

	public void setDateObselete(long dateObselete) {
		DateObselete = dateObselete;
	}

	public ClientInfoDTO getClientInfo() {
		return ClientInfo;
	}

	public void setClientInfo(ClientInfoDTO clientInfo) {
		ClientInfo = clientInfo;
	}

	public List<EmbarquementTrajetDTO> getEmbarquementTrajet() {
		return EmbarquementTrajet;
	}

	public void setEmbarquementTrajet(
			List<EmbarquementTrajetDTO> embarquementTrajet) {
		EmbarquementTrajet = embarquementTrajet;
	}
}
