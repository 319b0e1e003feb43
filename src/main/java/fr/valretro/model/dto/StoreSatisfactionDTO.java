/*
 * Carries a satisfaction score for a NumeroDv, together with a round-trip flag, all set by the
 * constructor.
 */
package fr.valretro.model.dto;

public class StoreSatisfactionDTO {
	private boolean IsRoundTrip;
	private String NumeroDv;
	private int Satisfaction;

	public StoreSatisfactionDTO(boolean isRoundTrip, String numeroDv, int satisfaction) {
		super();
		IsRoundTrip = isRoundTrip;
		NumeroDv = numeroDv;
		Satisfaction = satisfaction;
	}

	public int getSatisfaction() {
		return Satisfaction;
	}

	public void setSatisfaction(int satisfaction) {
		Satisfaction = satisfaction;
	}

	public boolean IsRoundTrip() {
		return IsRoundTrip;
	}

	public void setRoundTrip(boolean isRoundTrip) {
		IsRoundTrip = isRoundTrip;
	}

	public String getNumeroDv() {
		return NumeroDv;
	}

	public void setNumeroDv(String numeroDV) {
		NumeroDv = numeroDV;
	}

}
