/*
 * Holds two lists of equipment configurations, one under the Aller name and one under the Retour
 * name.
 */
package fr.valretro.model.dto;

import java.util.List;

/**
 * No constructor is declared, so both lists are null until their setters run. Getters return the
 * stored list itself, so changes made through it show up here.
 */
public class SeatAvailabiltyDTO {
	private List<EquipmentConfigurationDTO> AllerEquipmentInfos;
	private List<EquipmentConfigurationDTO> RetourEquipmentInfos;
	public List<EquipmentConfigurationDTO> getAllerEquipmentInfos() {
		return AllerEquipmentInfos;
	}
	public void setAllerEquipmentInfos(List<EquipmentConfigurationDTO> allerEquipmentInfos) {
		AllerEquipmentInfos = allerEquipmentInfos;
	}
	public List<EquipmentConfigurationDTO> getRetourEquipmentInfos() {
		return RetourEquipmentInfos;
	}
	public void setRetourEquipmentInfos(List<EquipmentConfigurationDTO> retourEquipmentInfos) {
		RetourEquipmentInfos = retourEquipmentInfos;
	}

}
