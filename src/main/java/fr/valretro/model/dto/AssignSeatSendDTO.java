/*
 * Mutable holder for a seat assignment request: a record locator plus two lists of manual seat
 * preferences, named Aller and Retour. The constructor sets all three, and setters replace them.
 */
package fr.valretro.model.dto;

import java.util.List;

public class AssignSeatSendDTO {

	private String RecordLocator;
	
	private List<ManualSeatPreferenceDTO> AllerManualSeatPreference;

	private List<ManualSeatPreferenceDTO> RetourManualSeatPreference;

	public AssignSeatSendDTO(String recordLocator,
			List<ManualSeatPreferenceDTO> allerManualSeatPreference,
			List<ManualSeatPreferenceDTO> retourManualSeatPreference) {
		super();
		RecordLocator = recordLocator;
		AllerManualSeatPreference = allerManualSeatPreference;
		// Both lists are kept as the same objects that were passed in, with no copy, so the caller
		// and this holder share them. Either may be null, and nothing here checks them.
		RetourManualSeatPreference = retourManualSeatPreference;
	}

	public String getRecordLocator() {
		return RecordLocator;
	}

	public void setRecordLocator(String recordLocator) {
		RecordLocator = recordLocator;
	}

	public List<ManualSeatPreferenceDTO> getAllerManualSeatPreference() {
		return AllerManualSeatPreference;
	}

	public void setAllerManualSeatPreference(
			List<ManualSeatPreferenceDTO> allerManualSeatPreference) {
		AllerManualSeatPreference = allerManualSeatPreference;
	}
	
	public List<ManualSeatPreferenceDTO> getRetourManualSeatPreference() {
		return RetourManualSeatPreference;
	}

	public void setRetourManualSeatPreference(
			List<ManualSeatPreferenceDTO> retourManualSeatPreference) {
		RetourManualSeatPreference = retourManualSeatPreference;
	}
}
