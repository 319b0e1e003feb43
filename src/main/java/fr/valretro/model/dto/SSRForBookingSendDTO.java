/*
 * Holds a single DvNumber string, set by the constructor and changeable through its setter.
 */
package fr.valretro.model.dto;

public class SSRForBookingSendDTO {
	private String DvNumber;

	public SSRForBookingSendDTO(String dvNumber) {
		DvNumber = dvNumber;
	}

	public String getDvNumber() {
		return DvNumber;
	}

	public void setDvNumber(String dvNumber) {
		DvNumber = dvNumber;
	}

}
