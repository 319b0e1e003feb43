/*
 * Pairs a list of JourneyStationsInfoDTO entries, created empty, with an Integer treatment result
 * that stays null until set. The accessors store and return values unchanged.
 */
package fr.valretro.model.dto;

import java.util.ArrayList;
import java.util.List;

public class GetGEMBookingInfoDTO {
    private List<JourneyStationsInfoDTO> JourneyStationsInfo = new ArrayList<>();
    private Integer TreatmentResult;

    public List<JourneyStationsInfoDTO> getJourneyStationsInfo() {
        return JourneyStationsInfo;
    }

    public void setJourneyStationsInfo(List<JourneyStationsInfoDTO> JourneyStationsInfo) {
        this.JourneyStationsInfo = JourneyStationsInfo;
    }

    public Integer getTreatmentResult() {
        return TreatmentResult;
    }

    public void setTreatmentResult(Integer TreatmentResult) {
        this.TreatmentResult = TreatmentResult;
    }
}
