/*
 * Pairs a resource locator with a signature string. Both are set by the only constructor and can
 * be replaced through setters, with no check on either value.
 */
package fr.valretro.model.dto;

public class SeatAvailabiltySendDTO {
	private String ResourceLocator;
	private String Signature;
	public SeatAvailabiltySendDTO(String resourceLocator, String signature) {
		ResourceLocator = resourceLocator;
		Signature = signature;
	}
	public String getResourceLocator() {
		return ResourceLocator;
	}
	public void setResourceLocator(String resourceLocator) {
		ResourceLocator = resourceLocator;
	}
	public String getSignature() {
		return Signature;
	}
	public void setSignature(String signature) {
		Signature = signature;
	}

}
