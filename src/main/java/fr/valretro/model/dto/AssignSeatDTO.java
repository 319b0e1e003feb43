/*
 * Mutable holder of two seat placement lists, one named Aller and one Retour, both set by the
 * constructor. Each list is kept by reference and may be null, since nothing checks it.
 */
package fr.valretro.model.dto;

import java.util.List;

public class AssignSeatDTO {

	private List<SeatPlacementDTO> AllerSeatPlacement;

	private List<SeatPlacementDTO> RetourSeatPlacement;
	
	public AssignSeatDTO(List<SeatPlacementDTO> allerSeatPlacement,
			List<SeatPlacementDTO> retourSeatPlacement) {
		super();
		AllerSeatPlacement = allerSeatPlacement;
		RetourSeatPlacement = retourSeatPlacement;
	}

	public List<SeatPlacementDTO> getAllerSeatPlacement() {
		return AllerSeatPlacement;
	}

	public void setAllerSeatPlacement(List<SeatPlacementDTO> allerSeatPlacement) {
		AllerSeatPlacement = allerSeatPlacement;
	}

	public List<SeatPlacementDTO> getRetourSeatPlacement() {
		return RetourSeatPlacement;
	}

	public void setRetourSeatPlacement(List<SeatPlacementDTO> retourSeatPlacement) {
		RetourSeatPlacement = retourSeatPlacement;
	}
	
	
	
}
