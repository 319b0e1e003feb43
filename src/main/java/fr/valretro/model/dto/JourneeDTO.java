/*
 * Pairs one journey date value with the list of train availabilities for that day; annotations fix
 * the Gson key names.
 */
package fr.valretro.model.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JourneeDTO implements Serializable {

    /**
     * The annotation pins the JSON key, so renaming the Java field leaves the key on the wire
     * unchanged.
     */
    @SerializedName("JourneyDate")
    private long JourneyDate;

    @SerializedName("Trains")
    private List<TrainDayAvailabilityDTO> Trains;

    public long getJourneyDate() {
        return JourneyDate;
    }

    public void setJourneyDate(long journeyDate) {
        JourneyDate = journeyDate;
    }

    public List<TrainDayAvailabilityDTO> getTrains() {
        return Trains;
    }

    public void setTrains(List<TrainDayAvailabilityDTO> trains) {
        Trains = trains;
    }
}
