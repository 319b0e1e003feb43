package com.belvelia.thirdparties.wingitlib.model;

/**
 * A detected city with its distance and whether the position is inside it
 * 
 */
public class WGDetectedCity extends WGDetectedCityDTO {
	/**
	 * Returns the boxed field as held, so callers unboxing it must handle null.
	 */
	public Boolean isInsideCity() {
		return insideCity;
	}

	public Double getDistance() {
		return distance;
	}
}
