/*
 * Carries a departure station code, an arrival station code, a round-trip flag and an optional
 * upper date bound for a calendar request. The two constructors differ only in dateMax: the
 * three-argument form leaves it null, so callers can tell a request without a bound from one with
 * a bound.
 */
package fr.valretro.model.dto;

public class GetCalendarSendDTO {
    private String codeGareDeparture;
    private String codeGareArrival;
    private boolean round_trip;
    /**
     * A boxed Long, which is what lets the three-argument constructor leave it null instead of 0.
     */
    private Long dateMax;

    public GetCalendarSendDTO(String codeGareDeparture, String codeGareArrival, boolean round_trip, Long dateMax) {
        this.codeGareDeparture = codeGareDeparture;
        this.codeGareArrival = codeGareArrival;
        this.round_trip = round_trip;
        this.dateMax = dateMax;
    }

    public GetCalendarSendDTO(String codeGareDeparture, String codeGareArrival, boolean round_trip) {
        this.codeGareDeparture = codeGareDeparture;
        this.codeGareArrival = codeGareArrival;
        this.round_trip = round_trip;
    }

    public String getCodeGareDeparture() {
        return codeGareDeparture;
    }

    public void setCodeGareDeparture(String codeGareDeparture) {
        this.codeGareDeparture = codeGareDeparture;
    }

    public String getCodeGareArrival() {
        return codeGareArrival;
    }

    public void setCodeGareArrival(String codeGareArrival) {
        this.codeGareArrival = codeGareArrival;
    }

    public boolean isRound_trip() {
        return round_trip;
    }

    public void setRound_trip(boolean round_trip) {
        this.round_trip = round_trip;
    }

    public Long getDateMax() {
        return dateMax;
    }

    public void setDateMax(Long dateMax) {
        this.dateMax = dateMax;
    }
}
