package com.belvelia.thirdparties.wingitlib.model.trackers;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Payload naming a city. The JSON key is the lower-case cityname.
 */
public class WGTrackCityData implements IWGTrackData{

    @SerializedName("cityname") String cityname;

    /**
     *  Name of the city.
     */
    public String getCityName() {
        return cityname;
    }

    /**
     * Fill cityname parameter with the city name.
     * @param cityname
     */
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    @Override
    public String getJsonString() {
        // An unset city name gives {} because a default Gson skips null fields.
        return new Gson().toJson(this);
    }

}
