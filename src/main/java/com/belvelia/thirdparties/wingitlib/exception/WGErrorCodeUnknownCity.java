package com.belvelia.thirdparties.wingitlib.exception;

/**
 * The specified city by city id is unknown
 * 
 */
public class WGErrorCodeUnknownCity extends WGException {

	/**
	 * Fixed text used for both id and name lookups.
	 */
	public String getMessage() {
		return "You are told that the specified city is unknown";
	}

}
