/*
 * Carries two lists of soldable SSR entries for a booking, one for the go direction and one for
 * the return direction, set together at construction and replaceable later through setters.
 */
package fr.valretro.model.dto;

import java.util.List;

public class SSRForBookingDTO {
	private List<SoldableSSRDTO> GoSoldableSSRs;
	private List<SoldableSSRDTO> ReturnSoldableSSRs;

	/**
	 * This is the only constructor, so every instance needs both lists up front. The references
	 * are stored as given, with no copy.
	 */
	public SSRForBookingDTO(List<SoldableSSRDTO> goSoldableSSRs, List<SoldableSSRDTO> returnSoldableSSRs) {
		GoSoldableSSRs = goSoldableSSRs;
		ReturnSoldableSSRs = returnSoldableSSRs;
	}

	public List<SoldableSSRDTO> getGoSoldableSSRs() {
		return GoSoldableSSRs;
	}

	public void setGoSoldableSSRs(List<SoldableSSRDTO> goSoldableSSRs) {
		GoSoldableSSRs = goSoldableSSRs;
	}

	public List<SoldableSSRDTO> getReturnSoldableSSRs() {
		return ReturnSoldableSSRs;
	}

	public void setReturnSoldableSSRs(List<SoldableSSRDTO> returnSoldableSSRs) {
		ReturnSoldableSSRs = returnSoldableSSRs;
	}

}
