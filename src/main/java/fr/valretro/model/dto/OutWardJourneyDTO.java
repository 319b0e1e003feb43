/*
 * Holds a single nullable departure date value, null until set, in the same shape as
 * ReturnJourneyDTO.
 */
package fr.valretro.model.dto;

public class OutWardJourneyDTO {

    private Long DepartureDate;

    public OutWardJourneyDTO() {
    }

    public Long getDepartureDate() {
        return DepartureDate;
    }

    public void setDepartureDate(Long DepartureDate) {
        this.DepartureDate = DepartureDate;
    }
}
