/*
 * Holds two lists of journeys, outward and return. Each list is created empty, so the getters
 * return an empty list rather than null until a setter replaces it.
 */
package fr.valretro.model.dto;

import java.util.ArrayList;
import java.util.List;

public class GetCalendarDTO {

    private List<OutWardJourneyDTO> OutWardJourneys = new ArrayList<>();
    private List<ReturnJourneyDTO> ReturnJourneys = new ArrayList<>();

    /**
     * Returns the stored list, not a copy, so changes made through it reach this object.
     */
    public List<OutWardJourneyDTO> getOutWardJourneys() {
        return OutWardJourneys;
    }

    public void setOutWardJourneys(List<OutWardJourneyDTO> outWardJourneys) {
        OutWardJourneys = outWardJourneys;
    }

    public List<ReturnJourneyDTO> getReturnJourneys() {
        return ReturnJourneys;
    }

    public void setReturnJourneys(List<ReturnJourneyDTO> returnJourneys) {
        ReturnJourneys = returnJourneys;
    }
}
