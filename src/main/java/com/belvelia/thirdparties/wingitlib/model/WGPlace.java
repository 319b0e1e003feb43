/*
 * A place record whose city-dependent values are resolved on each call from the shared city list
 * in WINGiTDataHolder. That list must be filled through setCities before these values can be
 * found.
 */
package com.belvelia.thirdparties.wingitlib.model;

import com.belvelia.thirdparties.wingitlib.WINGiTDataHolder;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknownCity;

/**
 * The place object
 * 
 */
public class WGPlace extends WGPlaceDTO {

	public String getAddress() {
		return address;
	}

	private WGCity getCity() throws WGErrorCodeUnknownCity {
		// cityId is narrowed with intValue() to match getCity(int); unknown ids throw
		// WGErrorCodeUnknownCity.
		return WINGiTDataHolder.getCity(cityId.intValue());
	}

	/**
	 * Get the city name of this place
	 * 
	 * @return
	 * @throws WGErrorCodeUnknownCity 
	 */
	public String getCityName() throws WGErrorCodeUnknownCity {
		return getCity().getCityName();
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	/**
	 * When the city id is not in the shared list, it prints the stack trace and returns false.
	 */
	public boolean useMiles() {
		try {
			return getCity().useMiles();
		} catch (WGErrorCodeUnknownCity e) {
			e.printStackTrace();
		}
		return false;
	}
}
