/*
 * Describes a train's stop at one station: station code, rails, a State and TreatmentResult code,
 * the stop date-time value and the delay. All fields are wrappers. After the no-argument
 * constructor each one reads null until it is set, so callers must null-check before unboxing.
 */
package fr.valretro.model.dto;

public class JourneyStationsInfoDTO {

    /**
     * The delay is held twice, once as a String and once as a Long minute count. The two setters
     * are independent and nothing keeps the values consistent, so code that updates one must
     * update the other.
     */
    private String DelayedTime;
    private Long DelayedTimeInMinutes;
    private String Rails;
    private Integer State;
    private String StationCode;
    private Long TrainStopDateTime;
    private Integer TreatmentResult;

    public JourneyStationsInfoDTO() {
    }

    public String getRails() {
        return Rails;
    }

    public void setRails(String Rails) {
        this.Rails = Rails;
    }

    public String getStationCode() {
        return StationCode;
    }

    public void setStationCode(String StationCode) {
        this.StationCode = StationCode;
    }

    public Integer getTreatmentResult() {
        return TreatmentResult;
    }

    public void setTreatmentResult(Integer TreatmentResult) {
        this.TreatmentResult = TreatmentResult;
    }

    public String getDelayedTime() {
        return DelayedTime;
    }

    public void setDelayedTime(String DelayedTime) {
        this.DelayedTime = DelayedTime;
    }

    public Long getDelayedTimeInMinutes() {
        return DelayedTimeInMinutes;
    }

    public void setDelayedTimeInMinutes(Long DelayedTimeInMinutes) {
        this.DelayedTimeInMinutes = DelayedTimeInMinutes;
    }

    public Integer getState() {
        return State;
    }

    public void setState(Integer State) {
        this.State = State;
    }

    public Long getTrainStopDateTime() {
        return TrainStopDateTime;
    }

    public void setTrainStopDateTime(Long TrainStopDateTime) {
        this.TrainStopDateTime = TrainStopDateTime;
    }

}
