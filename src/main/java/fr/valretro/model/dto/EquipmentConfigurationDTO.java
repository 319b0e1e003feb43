/*
 * Carries a named configuration: a list of CompartmentInfoDTO entries and a boolean read through
 * isClassFull, all held in plain accessors with no defaults beyond Java's.
 */
package fr.valretro.model.dto;

import java.util.List;

public class EquipmentConfigurationDTO {
    /**
     * Starts null, unlike the list fields initialised elsewhere in this package, so code that
     * reads it before setCompartmentInfoList must handle null.
     */
    private List<CompartmentInfoDTO> CompartmentInfoList;
    private boolean IsClassFull;
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<CompartmentInfoDTO> getCompartmentInfoList() {
        return CompartmentInfoList;
    }

    public void setCompartmentInfoList(List<CompartmentInfoDTO> compartmentInfoList) {
        CompartmentInfoList = compartmentInfoList;
    }

    public boolean isClassFull() {
        return IsClassFull;
    }

    public void setClassFull(boolean classFull) {
        IsClassFull = classFull;
    }
}
