/*
 * Holds a serializable list of SupervisorDTO entries, which starts null, and an int
 * NumberOfSupervisorToShow. Nothing here ties that number to the size of the list.
 */
package fr.valretro.model.dto;

import java.io.Serializable;
import java.util.List;

public class GetSupervisorDTO implements Serializable {
 private int NumberOfSupervisorToShow;
 private List<SupervisorDTO> Supervisor;

    public int getNumberOfSupervisorToShow() {
        return NumberOfSupervisorToShow;
    }

    public void setNumberOfSupervisorToShow(int numberOfSupervisorToShow) {
        NumberOfSupervisorToShow = numberOfSupervisorToShow;
    }

    public List<SupervisorDTO> getSupervisor() {
        return Supervisor;
    }

    public void setSupervisor(List<SupervisorDTO> supervisor) {
        Supervisor = supervisor;
    }
}
